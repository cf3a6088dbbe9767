package cyderix.remote.project.loader;

import cyderix.views.ProjectView;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class ProjectLoaderListener extends JobChangeAdapter {
	// SKELETON
	public ProjectLoaderListener(ProjectView view) {
	}
}
