/*
 * Wraps one page of a page flow step as a tree node. Its children are three script groups (on
 * load, before click, after click), each holding the project script that the matching page
 * property refers to.
 */
package cyderix.api.tree;

import cyderix.remote.PageFlowStepPage;
import cyderix.remote.Script;
import cyderix.remote.Scripts;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class PageFlowStepPageNode extends ANode
{
	public PageFlowStepPage getPage()
	{
		return page;
	}
	private PageFlowStepPage page;
	
	public PageFlowStepPageNode(PageFlowStepNode pageFlowStepNode, PageFlowStepPage page)
	{
		// The step node becomes the parent, which getStepNode later casts back.
		super(pageFlowStepNode);
		this.page = page;
	}
	
	@Override
	public Object[] getChildren() throws Exception
	{
		Scripts scripts = getProject().getScripts();
		ArrayList<ScriptsNode> arr = new ArrayList<ScriptsNode>();
		// All three groups are created in this fixed order even when the page names no script, so
		// the node always shows three children.
		ScriptsNode onload = new ScriptsNode(this, "On Load", 1);
		arr.add(onload);
		ScriptsNode onBeforeClick = new ScriptsNode(this, "On Before Click", 2);
		arr.add(onBeforeClick);		
		ScriptsNode onAfterClick = new ScriptsNode(this, "On After Click", 3);
		arr.add(onAfterClick);

		if (page.getOnLoadScript() != null)
		{
			// The code stored on the page is resolved against the project's scripts, and a code
			// with no matching script leaves its group empty.
			Script s = scripts.getByCode(page.getOnLoadScript());
			if (s != null)
				onload.add(s);
		}
		if (page.getOnBeforeClick() != null)
		{
			Script s = scripts.getByCode(page.getOnBeforeClick());
			if (s != null)
				onBeforeClick.add(s);
		}
		if (page.getOnAfterClick() != null)
		{
			Script s = scripts.getByCode(page.getOnAfterClick());
			if (s != null)
				onAfterClick.add(s);
		}
		
		return arr.toArray();
	}
	
	@Override
	public Image getImage()
	{
		return Activator.getImageDescriptor("icons/page.png").createImage();
	}
	
	public PageFlowStepNode getStepNode()
	{
		return (PageFlowStepNode)getParent();
	}
	
	@Override
	public String getName()
	{
		String n = page.getName();
		// The order prefix is added only when present and non-empty, so order "3" and name "Login"
		// give "3 - Login"; otherwise the bare name is used.
		if (page.getOrder() != null && page.getOrder().length() > 0)
			n = page.getOrder() + " - " + n;
		return n;
	}
}
