package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class GenerateAutoComplete extends Action {

	private ProjectView projectView;

	public GenerateAutoComplete(ProjectView projectView) {
		super("GenerateAutoComplete");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
