/*
 * Leaf node that shows one note as its operation and name, for example "UPDATE myScript". Its type
 * group builds a fresh entry for each matching note every time it lists its children.
 */
package cyderix.api.releases;

import cyderix.api.tree.ANode;

import com.cyderix.Activator;

import org.eclipse.swt.graphics.Image;

/**
 * The tree node of one Note.
 */
public class ReleaseNoteEntry extends ANode {
	private Note note;

	public ReleaseNoteEntry(ReleaseNoteType parent, Note note) {
		super(parent);
		this.note = note;
	}

	public Note getNote() {
		return note;
	}

	@Override
	public Object[] getChildren() {
		return new Object[0];
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/openScript.png").createImage();
	}

	@Override
	public String getName() {
		return note.getOperation() + " " + note.getName();
	}
}
