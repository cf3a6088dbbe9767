/*
 * Behaves exactly as a ScriptNode except for the library icon, so naming, children and file
 * handling are all inherited.
 */
package cyderix.api.tree;

import cyderix.remote.Script;

import com.cyderix.Activator;

import org.eclipse.swt.graphics.Image;

/**
 * A library script (code starting with "include").
 */
public class IncludeNode extends ScriptNode {

	public IncludeNode(ANode parent, Script script) {
		super(parent, script);
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/library.png").createImage();
	}
}
