package cyderix.remote.project.loader;

import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.views.actions.PublishAction;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProjectPublisher extends Job {
	// SKELETON
	public ProjectPublisher(PublishAction action, ArrayList<IEditableNode> nodes, Project project, boolean all) {
		super("Publishing");
	}

	protected IStatus run(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
