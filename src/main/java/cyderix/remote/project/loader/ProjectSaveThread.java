/*
 * Saves, in a background job, the parts of the view's project that the options select; a failure
 * is only written to the console.
 */
package cyderix.remote.project.loader;

import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Saves the caches the options name of the view's project.
 */
public class ProjectSaveThread extends Job {
	private ProjectView view;
	private OverrideOptions options;

	public ProjectSaveThread(String name, ProjectView view, OverrideOptions options) {
		super(name);
		this.view = view;
		this.options = options;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			view.getProject().save(monitor, options);
		} catch (Exception e) {
			Console.error(e);
		}
		// Reached after errors as well, so the job always reports OK and no error dialog appears.
		return Status.OK_STATUS;
	}
}
