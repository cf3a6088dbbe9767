/*
 * Holds one named release and its notes, and shows them in the tree as one group per NoteType
 * present. Changes stay in memory until save(), which persists the whole owning ReleaseNotes.
 */
package cyderix.api.releases;

import cyderix.api.tree.ANode;

import com.cyderix.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

/**
 * A named release: its notes, shown grouped by NoteType.
 */
public class ReleaseNote extends ANode {
	private String name;
	private List<Note> notes;

	public ReleaseNote(ReleaseNotes parent, String name) {
		this(parent, name, new ArrayList<Note>());
	}

	/**
	 * The list is kept, not copied, so ReleaseNotes and this release share the list it read from
	 * the file.
	 */
	ReleaseNote(ReleaseNotes parent, String name, List<Note> notes) {
		super(parent);
		this.name = name;
		this.notes = notes;
	}

	public void addNote(Note note) {
		notes.add(note);
	}

	public List<Note> getNotes() {
		return notes;
	}

	/** Takes the notes of the others; removing them is the caller's part. */
	public void merge(List<ReleaseNote> others) {
		for (ReleaseNote r : others)
			notes.addAll(r.notes);
	}

	public void save() throws CoreException {
		((ReleaseNotes) parent).save();
	}

	@Override
	public Object[] getChildren() {
		ArrayList<ReleaseNoteType> ret = new ArrayList<ReleaseNoteType>();
		// Groups follow enum order, and each appears once when at least one note has that type.
		// For notes typed Scripts, ExpressionBuilder, Scripts, the children are ExpressionBuilder
		// then Scripts.
		for (NoteType t : NoteType.values())
			for (Note n : notes)
				if (n.getType() == t) {
					ret.add(new ReleaseNoteType(this, t));
					break;
				}
		return ret.toArray();
	}

	@Override
	public Image getImage() {
		return Activator.getImageDescriptor("icons/new.png").createImage();
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
