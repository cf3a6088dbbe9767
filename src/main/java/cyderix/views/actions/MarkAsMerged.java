package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class MarkAsMerged extends Action {

	private ProjectView projectView;

	public MarkAsMerged(ProjectView projectView) {
		super("MarkAsMerged");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
