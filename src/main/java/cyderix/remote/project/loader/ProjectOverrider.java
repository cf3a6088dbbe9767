package cyderix.remote.project.loader;

import cyderix.api.tree.Project;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Downloads the parts the options name into the view's project again and saves them over the cached ones.
 */
public class ProjectOverrider extends Job {
	private ProjectView view;
	private OverrideOptions options;
	private Project project;

	public ProjectOverrider(String name, ProjectView view, OverrideOptions options) {
		super(name);
		this.view = view;
		this.options = options;
		// The listener shows the error in the view.
		setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			project = view.getProject();
			project.loadFromServer(monitor, options);
			project.save(monitor, options);
			return Status.OK_STATUS;
		} catch (Exception e) {
			Console.error(e);
			return new Status(IStatus.ERROR, "cyderix", e.getMessage(), e);
		}
	}

	public Project getProject() {
		return project;
	}
}
