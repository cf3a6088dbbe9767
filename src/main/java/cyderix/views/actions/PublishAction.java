/*
 * Publishes selected editable nodes, or the whole project, to source control. run collects
 * IEditableNode elements from the tree selection and switches to publishing everything once a
 * Project element is seen. It saves all open editors with a prompt, asks for confirmation, and
 * then schedules a ProjectPublisher job. The job receives the action itself, the nodes, the
 * project and the all flag. getProjectView exposes the view to holders of this action, such as
 * that publisher.
 */
package cyderix.views.actions;

import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.remote.project.loader.ProjectPublisher;
import cyderix.views.CyderixProjectView;
import cyderix.views.console.Console;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PublishAction extends Action {

	CyderixProjectView	projectView;

	public PublishAction(CyderixProjectView projectView) {
		this.projectView = projectView;
		setText("Publish to source control");
		setToolTipText("Publish to source control");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/sccs.png"));
	}

	public void run() {

		try {

			boolean all = false;
			ISelection selection = projectView.getViewer().getSelection();
			ArrayList<IEditableNode> nodes = new ArrayList<IEditableNode>();
			for (Object obj : ((IStructuredSelection) selection).toList()) {
				if (obj instanceof IEditableNode)
					nodes.add((IEditableNode) obj);
				else if (obj instanceof Project) {
					all = true;
					// Stopping at the first Project element leaves later selected nodes out of the
					// list, since all=true covers them; nodes seen before it stay in the list.
					break;
				}
			}
			Project p = projectView.getProject();

			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

			IWorkbenchPage page = window.getActivePage();
			// With true, the user is asked before each dirty editor is saved, so files on disk
			// carry editor changes before publishing starts.
			page.saveAllEditors(true);

			// The publisher is only scheduled on a yes answer; it is scheduled even with an empty
			// node list when nothing editable was selected.
			if (MessageDialog.openQuestion(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "publish All Selected files?",
					"This will override any change you made in the selected files under the source control project.\n" + "Are you sure you want to proceed?")) {
				ProjectPublisher publisher = new ProjectPublisher(this,nodes, p, all);
				publisher.schedule();

			}
		} catch (Exception e) {
			Console.error(e);
		}

	}

	public CyderixProjectView getProjectView() {
		return projectView;
	}
	

}
