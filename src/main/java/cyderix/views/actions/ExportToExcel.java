package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class ExportToExcel extends Action {

	private ProjectView projectView;

	public ExportToExcel(ProjectView projectView) {
		super("ExportToExcel");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
