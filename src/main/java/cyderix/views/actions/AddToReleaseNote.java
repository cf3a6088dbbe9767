/*
 * Adds entries to a release note. When a release note or a note type is selected, it opens
 * FrmNewNote for that node and refreshes it on OK. For any other selection the user picks one
 * release note from the project. Every selected tree node then becomes an UPDATE note in that
 * release, which is saved and refreshed afterwards. Errors are logged to the Console.
 */
package cyderix.views.actions;

import cyderix.api.releases.Note;
import cyderix.api.releases.NoteType;
import cyderix.api.releases.OperationType;
import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNoteType;
import cyderix.api.tree.ANode;
import cyderix.api.tree.ExpressionNode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.RecordNode;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;
import cyderix.views.forms.FrmNewNote;

import com.cyderix.Activator;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class AddToReleaseNote extends Action {
	ProjectView projectView;

	public AddToReleaseNote(ProjectView projectView) {
		super("Add to Release");
		this.projectView = projectView;
		this.setToolTipText("Add to Release");
		this.setImageDescriptor(Activator.getImageDescriptor("icons/new.png"));
	}

	public void run() {

		try {
			ISelection selection = projectView.viewer.getSelection();
			Object obj = (((IStructuredSelection) selection).getFirstElement());
			Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			if (obj instanceof ReleaseNote) {
				FrmNewNote frm = new FrmNewNote(parentShell, (ReleaseNote) obj,null);
				if (frm.open() == Window.OK) {
					projectView.getViewer().refresh(obj);
				}
			} else if (obj instanceof ReleaseNoteType) {
				FrmNewNote frm = new FrmNewNote(parentShell, (ReleaseNoteType) obj);
				if (frm.open() == Window.OK) {
					projectView.getViewer().refresh(obj);
				}
			} else {

				Project p = projectView.getProject();
				ElementListSelectionDialog d = new ElementListSelectionDialog(parentShell, new LabelProvider());

				d.setElements(p.getReleaseNotes().toArray());

				d.setMultipleSelection(false);

				d.setTitle("Please select the Release Note");

				if (d.open() == Window.OK) {
					ReleaseNote release = (ReleaseNote) d.getResult()[0];

					// The whole selection is used here, not only the first element; each element
					// must be an ANode, otherwise the cast throws and the loop ends in the catch
					// below.
					List objs = ((IStructuredSelection) selection).toList();
					for (Object objx : objs) {
						Note note = null;
						ANode n = (ANode) objx;
						if (objx instanceof IEditableNode) {
							// Editable nodes are recorded by name, with type ExpressionBuilder for
							// expressions and Scripts for the rest; record nodes are recorded by
							// their record type's full path; any other node adds nothing.
							note = new Note(objx instanceof ExpressionNode ? NoteType.ExpressionBuilder : NoteType.Scripts,
									OperationType.UPDATE, n.getName(), "");
						} else if (objx instanceof RecordNode) {
							note = new Note(NoteType.RecordType, OperationType.UPDATE,
									((RecordNode) objx).getRecordType().getFullPath(), "");

						}
						if (note != null)
							release.addNote(note);
					}
					// Saved once after all notes are added, so a failure inside the loop leaves
					// the release unsaved.
					release.save();					
					projectView.getViewer().refresh(release);
				}
			}
		} catch (Exception e) {
			Console.error(e);
		}

	}

}
