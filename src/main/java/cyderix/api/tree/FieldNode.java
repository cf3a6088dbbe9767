/*
 * Leaf node that shows one field by its label, with the properties icon; its parent is always a
 * TableNode.
 */
package cyderix.api.tree;

import cyderix.remote.Table;

import com.cyderix.Activator;

import org.eclipse.swt.graphics.Image;

/**
 * A field of an ASI subgroup or ASIT table.
 */
public class FieldNode extends ANode {
	private Table field;

	public FieldNode(TableNode parent, Table field) {
		super(parent);
		this.field = field;
	}

	@Override
	public Object[] getChildren() {
		return new Object[0];
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/properties.gif").createImage();
	}

	@Override
	public String getName() {
		return field.getLabel();
	}
}
