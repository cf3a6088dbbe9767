package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CompareWithSCCS extends Action {

	private ProjectView projectView;

	public CompareWithSCCS(ProjectView projectView) {
		super("CompareWithSCCS");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
