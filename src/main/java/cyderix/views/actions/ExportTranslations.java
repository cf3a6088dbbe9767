package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class ExportTranslations extends Action {

	private ProjectView projectView;

	public ExportTranslations(ProjectView projectView, boolean flag) {
		super("ExportTranslations");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
