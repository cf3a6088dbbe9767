package cyderix.api.tree;

import com.cyderix.Activator;

import org.eclipse.swt.graphics.Image;

/**
 * The form of the ASI (under an AsiNode) or of an ASIT table (under its TableNode), with its events.
 */
public class FormNode extends ANode {

	public FormNode(ANode parent) {
		super(parent);
	}

	@Override
	public Object[] getChildren() {
		return new Object[] { new FormEventNode(this, "onLoad"), new FormEventNode(this, "onSubmit") };
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/page.png").createImage();
	}

	@Override
	public String getName() {
		return "Form";
	}
}
