package cyderix.views.forms;

import cyderix.api.releases.Note;
import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNoteType;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

public class FrmNewNote extends TitleAreaDialog {
	// SKELETON
	public FrmNewNote(Shell parentShell, ReleaseNote release, Note note) {
		super(parentShell);
	}

	public FrmNewNote(Shell parentShell, ReleaseNoteType type) {
		super(parentShell);
	}
}
