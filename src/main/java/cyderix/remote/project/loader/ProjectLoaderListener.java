/*
 * Runs when a loader or overrider job finishes and moves the result onto the UI thread, where the
 * view shows the project or the failure message.
 */
package cyderix.remote.project.loader;

import cyderix.api.tree.Project;
import cyderix.views.ProjectView;
import cyderix.views.forms.FrmIDEError;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the project of a finished ProjectLoader or ProjectOverrider in the view, or its error instead of the tree.
 */
public class ProjectLoaderListener extends JobChangeAdapter {
	private ProjectView view;

	public ProjectLoaderListener(ProjectView view) {
		this.view = view;
	}

	@Override
	public void done(IJobChangeEvent event) {
		Job job = event.getJob();
		// The listener must only be added to ProjectLoader or ProjectOverrider jobs, since any
		// other job is cast to ProjectOverrider.
		Project p = job instanceof ProjectLoader ? ((ProjectLoader) job).getProject() : ((ProjectOverrider) job).getProject();
		IStatus s = event.getResult();
		// done runs on the job's thread, so view changes are queued on the display thread.
		Display.getDefault().asyncExec(() -> {
			if (s.isOK())
				view.refresh(p);
			else {
				view.setLoading(s.getMessage());
				// A message carrying this code also opens FrmIDEError.
				if (s.getMessage().contains("ERR00001"))
					FrmIDEError.show();
			}
		});
	}
}
