/*
 * Tree node listing the ASIT tables of the parent RecordNode's record type, one TableNode per
 * table.
 */
package cyderix.api.tree;

import cyderix.remote.RecordType;
import cyderix.remote.Table;
import cyderix.remote.Tables;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class AsitNode extends ANode {
	private ArrayList<TableNode> children = null;

	public AsitNode(RecordNode parent) {
		super(parent);
	}

	@Override
	public Object[] getChildren() throws Exception {
		// Built on the first call and cached, so later changes to the ASIT list do not appear.
		if (children == null) {
			children = new ArrayList<TableNode>();
			Tables asit = getRecordType().getASIT();
			for (Table t : asit) {
				children.add(new TableNode(this, t));
			}
		}
		return children.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/asit.png").createImage();
	}

	public RecordType getRecordType() {
		return ((RecordNode) this.parent).getRecordType();
	}

	@Override
	public String getName() {
		// The "4 - " prefix sorts it after a "3 - ASI" node when names are compared.
		return "4 - ASIT";
	}
}
