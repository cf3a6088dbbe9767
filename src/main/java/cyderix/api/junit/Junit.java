/*
 * Leaf tree node for one unit-test file, named by the file's own name and shown with the unit-test
 * icon.
 */
package cyderix.api.junit;

import cyderix.api.tree.ANode;

import com.cyderix.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

/**
 * One /JUNIT/*.test.js file.
 */
public class Junit extends ANode {
	private IFile file;

	public Junit(Junits parent, IFile file) {
		super(parent);
		this.file = file;
	}

	public IFile getFile() {
		return file;
	}

	@Override
	public Object[] getChildren() {
		return new Object[0];
	}

	@Override
	public Image getImage() {
		// Builds a new Image from the descriptor on each call.
		return Activator.getImageDescriptor("icons/unitTest.gif").createImage();
	}

	@Override
	public String getName() {
		return file.getName();
	}
}
