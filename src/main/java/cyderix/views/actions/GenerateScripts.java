package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class GenerateScripts extends Action {

	private ProjectView projectView;

	public GenerateScripts(ProjectView projectView) {
		super("GenerateScripts");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
