/*
 * Replaces parts of the local project with the server's copy after the user picks what to
 * override. run requires the Project Explorer view to be open on the active page. It asks through
 * a five-button dialog and turns the chosen button index into OverrideOptions. It then schedules a
 * ProjectOverrider job with a ProjectLoaderListener attached for the project view. When the
 * explorer is not open, a message is shown instead.
 */
package cyderix.views.actions;

import cyderix.remote.project.loader.OverrideOptions;
import cyderix.remote.project.loader.ProjectLoaderListener;
import cyderix.remote.project.loader.ProjectOverrider;
import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OverrideAndUpdate extends Action {

	ProjectView	projectView;

	public OverrideAndUpdate(ProjectView projectView) {
		this.projectView = projectView;
		setText("Override And Update");
		setToolTipText("Override And Update");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/update.gif"));
	}

	public void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// findView returns null when the view is not open on this page, which selects the message
		// branch.
		IViewPart projectExplorer = page.findView("org.eclipse.ui.navigator.ProjectExplorer");

		if (projectExplorer != null) {

			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Override And Update Project?",
					null,
					"Please make sure you have pushed all your changes to the server before proceeding."
							+ "\nwhat do you want to override?",
					MessageDialog.QUESTION_WITH_CANCEL,
					new String[] { "All", "Script List", "Modules", "Expressions", "Downloaded Scripts" }, 0);
			int result = dialog.open();
			// Closing the dialog without pressing a button makes open return a negative value, so
			// nothing is scheduled.
			if (result >= 0) {
				OverrideOptions opts = new OverrideOptions(result);
				ProjectOverrider p = new ProjectOverrider("Overriding Project", projectView, opts);
				p.addJobChangeListener(new ProjectLoaderListener(projectView));
				p.schedule();
			}
		}else{
			projectView.showMessage("Project Explorer must be Opened and your project selected");
		}
			
	}
}
