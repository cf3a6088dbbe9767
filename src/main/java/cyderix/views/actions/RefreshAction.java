/*
 * Loads the project selected in the Project Explorer into the project view. run shows a loading
 * message only when the selected project differs from the one shown. It schedules a ProjectLoader
 * job with a listener that updates the view, and records the project name under P_LAST_PROJECT in
 * the plugin preferences. Failures appear in the view's loading area and in the console.
 */
package cyderix.views.actions;

import cyderix.remote.project.loader.ProjectLoader;
import cyderix.remote.project.loader.ProjectLoaderListener;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

public class RefreshAction extends Action {
	ProjectView	projectView;

	public RefreshAction(ProjectView projectView) {
		this.projectView = projectView;
		setText("Refresh");
		setToolTipText("Refresh");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/synchronize.png"));
	}


	public void run() {

		try {
			IProject ip =projectView.getProjectExplorerSelection();
			// With no explorer selection the name stays empty, so sameProject is false unless the
			// shown project's name is also empty.
			String projectName="";
			if(ip!=null){
				projectName=ip.getName();
			}
			boolean sameProject =projectView.hasProject() && projectView.getProject() .getName().equals(projectName);
			if(!sameProject)
				projectView.setLoading("Loading "+ projectName+" Project ...");
			
			// getProjectExplorerSelection is called again here instead of reusing ip.
			ProjectLoader p = new ProjectLoader("Loading Project", projectView.getProjectExplorerSelection());
			p.addJobChangeListener(new ProjectLoaderListener(projectView));
			p.schedule();
			// The name is stored as soon as the job is scheduled, before it finishes, so it is
			// kept even if loading later fails.
			Activator.getDefault().getPreferenceStore().setValue("P_LAST_PROJECT", projectName);
		} catch (Exception e) {
			projectView.setLoading(e.getMessage());
			Console.error(e);
		}
	}
}
