package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class DeleteRelease extends Action {

	private ProjectView projectView;

	public DeleteRelease(ProjectView projectView) {
		super("DeleteRelease");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
