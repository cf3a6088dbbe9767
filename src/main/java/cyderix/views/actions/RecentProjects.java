package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class RecentProjects extends Action {

	private ProjectView projectView;

	public RecentProjects(ProjectView projectView) {
		super("RecentProjects");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
