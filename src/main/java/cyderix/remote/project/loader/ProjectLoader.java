/*
 * Runs off the UI thread; the project is stored only when loading succeeds, so getProject stays
 * null after a failure.
 */
package cyderix.remote.project.loader;

import cyderix.api.factory.ProjectFactory;
import cyderix.api.tree.Project;
import cyderix.views.console.Console;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Loads the Project of a workspace project from its conf/ files and keeps it for the job's listener.
 */
public class ProjectLoader extends Job {
	private IProject workspaceProject;
	private Project project;

	public ProjectLoader(String name, IProject workspaceProject) {
		super(name);
		this.workspaceProject = workspaceProject;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// The project must be registered with ProjectFactory only after it loaded fully.
			project = Project.load(workspaceProject);
			ProjectFactory.add(project);
			return Status.OK_STATUS;
		} catch (Exception e) {
			Console.error(e);
			// The listener shows this message in the view, so it names the workspace project that
			// failed.
			return new Status(IStatus.ERROR, "cyderix", "Could not load " + workspaceProject.getName() + ": " + e.getMessage(), e);
		}
	}

	public Project getProject() {
		return project;
	}
}
