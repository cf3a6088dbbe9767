package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class DisableExpression extends Action {

	private ProjectView projectView;

	public DisableExpression(ProjectView projectView) {
		super("DisableExpression");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
