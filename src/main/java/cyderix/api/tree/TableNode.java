/*
 * Lists a table's fields as FieldNodes. When the node sits under an AsitNode, it puts a FormNode
 * first and uses the ASIT icon, and otherwise it uses the ASI icon.
 */
package cyderix.api.tree;

import cyderix.remote.Table;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * An ASI subgroup or ASIT table with its fields; an ASIT table also has its form.
 */
public class TableNode extends ANode {
	private Table table;

	public TableNode(ANode parent, Table table) {
		super(parent);
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	@Override
	public Object[] getChildren() {
		ArrayList<ANode> ret = new ArrayList<ANode>();
		// The parent's type, not the table, decides whether the form node appears.
		if (parent instanceof AsitNode)
			ret.add(new FormNode(this));
		for (Table field : table.getChildren())
			ret.add(new FieldNode(this, field));
		return ret.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor(parent instanceof AsitNode ? "icons/asit.png" : "icons/asi.png").createImage();
	}

	@Override
	public String getName() {
		return table.getLabel();
	}
}
