package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class ImportWkfFromXls extends Action {

	private ProjectView projectView;

	public ImportWkfFromXls(ProjectView projectView) {
		super("ImportWkfFromXls");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
