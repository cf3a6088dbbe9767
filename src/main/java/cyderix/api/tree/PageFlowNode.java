/*
 * Turns a record type's page flow into a tree node under its record node. The node's label carries
 * the flow's code, and its children are one node per flow step.
 */
package cyderix.api.tree;

import cyderix.remote.PageFlow;
import cyderix.remote.PageFlowStep;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class PageFlowNode extends ANode
{
	public PageFlowNode(RecordNode record)
	{
		super(record);
	}
	
	public RecordNode getRecordNode()
	{
		return (RecordNode)getParent();
	}
	
	@Override
	public Object[] getChildren() throws Exception
	{
		// A record type with no page flow yields an empty child array, not null.
		ArrayList<PageFlowStepNode> s = new ArrayList<PageFlowStepNode>();
		PageFlow ps = getRecordNode().getRecordType().getPageFlow();
		if (ps != null)
		{
			for (PageFlowStep step : ps.getSteps())
			{
				s.add(new PageFlowStepNode(this, step));
			}
		}
		return s.toArray();
	}
	
	@Override
	public Image getImage()
	{
		return Activator.getImageDescriptor("icons/pageFlow.png").createImage();		
	}
	
	@Override
	public String getName()
	{
		PageFlow pf = getRecordNode().getRecordType().getPageFlow();
		// With a flow whose code is ABC the label reads "2 - Page Flow (ABC)"; with no flow it
		// stays plain.
		String name = "2 - Page Flow";
		if (pf != null)
		{
			name += " (" + pf.getCode() + ")";
		}
		return name;
	}
}
