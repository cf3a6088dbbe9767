package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class SynchronizeAction extends Action {

	private ProjectView projectView;

	public SynchronizeAction(ProjectView projectView) {
		super("SynchronizeAction");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
