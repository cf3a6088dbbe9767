/*
 * Leaf node for one named form event; FormNode creates one each for onLoad and onSubmit, labelled
 * by the name given.
 */
package cyderix.api.tree;

import com.cyderix.Activator;

import org.eclipse.swt.graphics.Image;

public class FormEventNode extends ANode {
	private String name;

	public FormEventNode(FormNode parent, String name) {
		super(parent);
		this.name = name;
	}

	@Override
	public Object[] getChildren() {
		return new Object[0];
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/event.png").createImage();
	}

	@Override
	public String getName() {
		return name;
	}
}
