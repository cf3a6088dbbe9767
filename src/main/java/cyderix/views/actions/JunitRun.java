package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class JunitRun extends Action {

	private ProjectView projectView;

	public JunitRun(ProjectView projectView, boolean flag) {
		super("JunitRun");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
