/*
 * Archives the selected release note after a yes/no confirmation, through its parent ReleaseNotes
 * list, and then refreshes that list; other selections do nothing and errors are logged.
 */
package cyderix.views.actions;

import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNotes;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class ArchiveAction extends Action {
	ProjectView projectView;

	public ArchiveAction(ProjectView projectView) {
		super("Archive");
		this.projectView = projectView;
		this.setToolTipText("Archive");
		this.setImageDescriptor(Activator.getImageDescriptor("icons/compress.png"));
	}

	public void run() {

		try {

			ISelection selection = projectView.viewer.getSelection();
			Object obj = (((IStructuredSelection) selection).getFirstElement());
			if (obj instanceof ReleaseNote) {
				ReleaseNote release = (ReleaseNote) obj;
				// The release's parent is taken to be the ReleaseNotes collection; any other
				// parent type makes the cast throw, and the exception is logged below.
				ReleaseNotes parent = (ReleaseNotes) release.getParent();

				boolean archive = MessageDialog.openQuestion(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Question",
						"Are you sure you want to Archive  \"" + release.getName() + "\"");
				if (archive) {
					parent.archive(release);	
				}
				// The parent is refreshed even when the user declines.
				projectView.getViewer().refresh(parent);
			}

		} catch (Exception e) {
			Console.error(e);
		}

	}

}
