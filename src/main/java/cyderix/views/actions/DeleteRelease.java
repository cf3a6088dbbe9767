/*
 * After a yes/no confirmation, removes the first selected node according to its kind, then
 * refreshes the tree from the node that changed. A release is removed from its release list; an
 * entry is removed from its release's notes, which are then saved; a unit test has its file
 * deleted and its parent reset. Any other node kind is only refreshed.
 */
package cyderix.views.actions;

import cyderix.api.junit.Junit;
import cyderix.api.junit.Junits;
import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNoteEntry;
import cyderix.api.releases.ReleaseNotes;
import cyderix.api.tree.ANode;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Deletes the selected release, release entry or unit test after confirmation.
 */
public class DeleteRelease extends Action {

	private ProjectView projectView;

	public DeleteRelease(ProjectView projectView) {
		super("Delete");
		this.projectView = projectView;
		setToolTipText("Delete");
		setImageDescriptor(Activator.getImageDescriptor("icons/remove.png"));
	}

	public void run() {
		try {
			ANode node = (ANode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			// Answering no leaves everything unchanged.
			if (!MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Question",
					"Are you sure you want to delete \"" + node.getName() + "\""))
				return;
			ANode parent = node.getParent();
			if (node instanceof ReleaseNote) {
				((ReleaseNotes) parent).remove((ReleaseNote) node);
			} else if (node instanceof ReleaseNoteEntry) {
				// An entry sits two levels below its release, so its note is removed from the
				// release's list, the release is saved, and the refresh starts at the release.
				ReleaseNote release = (ReleaseNote) parent.getParent();
				release.getNotes().remove(((ReleaseNoteEntry) node).getNote());
				release.save();
				parent = release;
			} else if (node instanceof Junit) {
				((Junit) node).getFile().delete(true, null);
				((Junits) parent).reset();
			}
			projectView.getViewer().refresh(parent);
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
