package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CompressAction extends Action {

	private ProjectView projectView;

	public CompressAction(ProjectView projectView) {
		super("CompressAction");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
