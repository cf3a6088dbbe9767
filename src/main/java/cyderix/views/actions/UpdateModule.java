package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class UpdateModule extends Action {

	private ProjectView projectView;

	public UpdateModule(ProjectView projectView) {
		super("UpdateModule");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
