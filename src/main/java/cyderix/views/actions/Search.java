package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class Search extends Action {

	private ProjectView projectView;

	public Search(ProjectView projectView) {
		super("Search");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
