package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CompareWithOtherServer extends Action {

	private ProjectView projectView;

	public CompareWithOtherServer(ProjectView projectView, Project project) {
		super("CompareWithOtherServer");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
