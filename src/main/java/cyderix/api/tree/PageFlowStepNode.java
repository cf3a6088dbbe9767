/*
 * Wraps one page flow step as a tree node beneath a page flow node. Its label is the step's order
 * and name, and it expands into one child node per page of the step.
 */
package cyderix.api.tree;

import cyderix.remote.PageFlowStep;
import cyderix.remote.PageFlowStepPage;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class PageFlowStepNode extends ANode
{
	private PageFlowStep step;

	public PageFlowStepNode(PageFlowNode pageFlowNode, PageFlowStep step)
	{
		// The parent must be a page flow node, because getPageFlow casts getParent() back to that
		// type.
		super(pageFlowNode);
		this.step = step;
	}
	
	public String getStepName()
	{
		return step.getName();
	}
	
	@Override
	public Object[] getChildren() throws Exception
	{
		ArrayList<PageFlowStepPageNode> pages = new ArrayList<PageFlowStepPageNode>();
		for (PageFlowStepPage p : step.getPages())
		{
			pages.add(new PageFlowStepPageNode(this, p));			
		}

		return pages.toArray();
	}
	
	@Override
	public Image getImage()
	{
		return Activator.getImageDescriptor("icons/step.png").createImage();
	}
	
	public PageFlowNode getPageFlow()
	{
		return (PageFlowNode)getParent();
	}
	
	@Override
	public String getName()
	{
		// Order 1 and name Start give "1 - Start".
		return step.getOrder()+" - " + step.getName();
	}
}
