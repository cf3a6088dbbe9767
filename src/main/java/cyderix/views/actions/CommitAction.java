package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CommitAction extends Action {

	private ProjectView projectView;

	public CommitAction(ProjectView projectView) {
		super("CommitAction");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
