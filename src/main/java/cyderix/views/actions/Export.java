package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class Export extends Action {

	private ProjectView projectView;

	public Export(ProjectView projectView) {
		super("Export");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
