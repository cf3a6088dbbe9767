package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class DoubleClickAction extends Action {

	private ProjectView projectView;

	public DoubleClickAction(ProjectView projectView) {
		super("DoubleClickAction");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
