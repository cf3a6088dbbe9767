/*
 * Tree node listing the parent RecordNode's form and its ASI tables, with children built on the
 * first getChildren call and kept for the node's lifetime.
 */
package cyderix.api.tree;

import cyderix.remote.RecordType;
import cyderix.remote.Table;
import cyderix.remote.Tables;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class AsiNode extends ANode {
	private ArrayList<ANode> children = null;

	public AsiNode(RecordNode parent) {
		super(parent);
	}

	@Override
	public Object[] getChildren() throws Exception {
		// Built once, with a FormNode first and then one TableNode per ASI table; later changes to
		// that list are not picked up.
		if (children == null) {
			children = new ArrayList<ANode>();
			children.add(new FormNode(this));
			Tables asi = getRecordType().getASI();
			for (Table t : asi) {
				children.add(new TableNode(this, t));
			}
		}
		return children.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/asi.png").createImage();
	}

	public RecordType getRecordType() {
		return ((RecordNode) this.parent).getRecordType();
	}

	@Override
	public String getName() {
		// The "3 - " prefix fixes this node's place among siblings sorted by name.
		return "3 - ASI";
	}
}
