package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class ImportFromXls extends Action {

	private ProjectView projectView;

	public ImportFromXls(ProjectView projectView) {
		super("ImportFromXls");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
