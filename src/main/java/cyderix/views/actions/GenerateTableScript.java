package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class GenerateTableScript extends Action {

	private ProjectView projectView;

	public GenerateTableScript(ProjectView projectView) {
		super("GenerateTableScript");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
