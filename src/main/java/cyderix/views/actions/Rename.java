package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class Rename extends Action {

	private ProjectView projectView;

	public Rename(ProjectView projectView) {
		super("Rename");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
