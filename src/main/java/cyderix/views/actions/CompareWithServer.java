package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CompareWithServer extends Action {

	private ProjectView projectView;

	public CompareWithServer(ProjectView projectView) {
		super("CompareWithServer");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
