/*
 * Collects a note's type, operation, name and text in a resizable dialog and, on OK, adds the note
 * to the release and saves it. The constructor that takes a release note type locks the type combo
 * to the constant named by that type. Both combos list enum constants in declaration order, so
 * okPressed uses each selection index directly as an index into values(). Each combo starts at
 * index 0. Validation and save errors appear in the title area and keep the dialog open.
 */
package cyderix.views.forms;

import cyderix.api.releases.Note;
import cyderix.api.releases.NoteType;
import cyderix.api.releases.OperationType;
import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNoteType;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Adds a note to a release and saves it: its type (fixed when opened on a release's type), operation, name and text.
 */
public class FrmNewNote extends TitleAreaDialog {
	private ReleaseNote release;
	private NoteType type;
	private Combo types, operations;
	private Text name, text;

	public FrmNewNote(Shell parentShell, ReleaseNote release, Note note) {
		super(parentShell);
		this.release = release;
	}

	public FrmNewNote(Shell parentShell, ReleaseNoteType type) {
		// The parent of a release note type must be a ReleaseNote, or the cast throws. The type's
		// name must match a NoteType constant exactly, since valueOf throws
		// IllegalArgumentException for any other name.
		this(parentShell, (ReleaseNote) type.getParent(), null);
		this.type = NoteType.valueOf(type.getName());
	}

	public void create() {
		// The title area exists only after super.create(), so the title and message are set
		// afterwards.
		super.create();
		setTitle("New Note");
		setMessage("Add a note to " + release.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite c = new Composite(area, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		c.setLayout(new GridLayout(2, false));
		types = combo(c, "Type", NoteType.values());
		if (type != null) {
			// Items were added in NoteType.values() order, so the ordinal is the item's index.
			// Disabling the combo keeps the choice from being changed.
			types.select(type.ordinal());
			types.setEnabled(false);
		}
		operations = combo(c, "Operation", OperationType.values());
		name = text(c, "Name", SWT.BORDER);
		text = text(c, "Text", SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		return area;
	}

	private Combo combo(Composite c, String label, Enum<?>[] values) {
		new Label(c, SWT.NONE).setText(label);
		Combo ret = new Combo(c, SWT.READ_ONLY);
		for (Enum<?> v : values)
			ret.add(v.name());
		// Preselecting the first item keeps getSelectionIndex() from returning -1 in okPressed
		// when the list has items.
		ret.select(0);
		return ret;
	}

	private Text text(Composite c, String label, int style) {
		new Label(c, SWT.NONE).setText(label);
		Text ret = new Text(c, style);
		// Only multi-line fields take extra vertical space when the dialog is resized.
		ret.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, (style & SWT.MULTI) != 0));
		return ret;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// A blank or whitespace-only name keeps the dialog open with an error. The name is stored
		// trimmed and the text as typed.
		if (name.getText().trim().isEmpty()) {
			setErrorMessage("Please enter a name");
			return;
		}
		try {
			release.addNote(new Note(NoteType.values()[types.getSelectionIndex()],
					OperationType.values()[operations.getSelectionIndex()], name.getText().trim(), text.getText()));
			release.save();
			// The dialog closes with OK only after save() returns. A CoreException leaves it open
			// and shows the exception's message.
			super.okPressed();
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}
}
