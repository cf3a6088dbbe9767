/*
 * Groups the notes of one type under a release, filtering the parent's notes by type each time
 * children are requested.
 */
package cyderix.api.releases;

import cyderix.api.tree.ANode;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * The notes of one NoteType in a release.
 */
public class ReleaseNoteType extends ANode {
	private NoteType type;

	public ReleaseNoteType(ReleaseNote parent, NoteType type) {
		super(parent);
		this.type = type;
	}

	@Override
	public Object[] getChildren() {
		ArrayList<ReleaseNoteEntry> ret = new ArrayList<ReleaseNoteEntry>();
		// Reads the parent's live note list, so notes added since the last call show up; new entry
		// nodes are built on every call, in note order.
		for (Note n : ((ReleaseNote) parent).getNotes())
			if (n.getType() == type)
				ret.add(new ReleaseNoteEntry(this, n));
		return ret.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/properties.gif").createImage();
	}

	@Override
	public String getName() {
		return type.name();
	}
}
