package cyderix.remote.project.loader;

import cyderix.views.ProjectView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProjectSaveThread extends Job {
	// SKELETON
	public ProjectSaveThread(String name, ProjectView view, OverrideOptions options) {
		super(name);
	}

	protected IStatus run(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
