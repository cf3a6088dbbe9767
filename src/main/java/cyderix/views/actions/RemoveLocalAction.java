/*
 * Deletes the local copies of selected editable nodes after the user confirms. For each
 * IEditableNode in the selection, run saves all open editors with a prompt and deletes the node's
 * local copy. It then removes the node from the tree, tells the view the action completed for that
 * node and shows a notification. Errors are shown by the view and logged, and a failure skips the
 * remaining nodes.
 */
package cyderix.views.actions;

import cyderix.api.tree.IEditableNode;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.views.CyderixProjectView;
import cyderix.views.console.Console;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RemoveLocalAction extends Action {

	CyderixProjectView	projectView;

	public RemoveLocalAction(CyderixProjectView projectView) {
		this.projectView = projectView;
		setText("Delete Local Copy");
		setToolTipText("Delete Local Copy");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/error.png"));

	}

	public void run() {

		try {
			// The selection is read before the confirmation dialog opens, so the nodes processed
			// are those selected when the action started.
			ISelection selection = projectView.getViewer().getSelection();

			if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Question",
					"Delete local Copy for selected Scripts?")) {
				for (Object obj : ((IStructuredSelection) selection).toList()) {
					if (obj instanceof IEditableNode) {
						IEditableNode n = (IEditableNode) obj;

						IWorkbench wb = PlatformUI.getWorkbench();
						IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

						IWorkbenchPage page = window.getActivePage();
						// Editors are saved before each deletion; the true argument asks the user
						// before saving.
						page.saveAllEditors(true);

						n.deleteLocal(null);

						// The node is removed from the viewer directly rather than by refreshing
						// the whole tree.
						projectView.getViewer().remove(n);

						projectView.onActionComplete(this, n);
						NotifierDialog.notify("Cyderix", "File Deleted Locally", NotificationType.SUCCESS);
					}
				}

			}

		} catch (Exception e) {
			projectView.showError(e.getMessage());
			Console.error(e);
		}

	}
}
