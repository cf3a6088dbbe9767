package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class GenerateRecordScript extends Action {

	private ProjectView projectView;

	public GenerateRecordScript(ProjectView projectView) {
		super("GenerateRecordScript");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
