package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CompareWithLocal extends Action {

	private ProjectView projectView;

	public CompareWithLocal(ProjectView projectView) {
		super("CompareWithLocal");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
