package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CheckForTranslations extends Action {

	private ProjectView projectView;

	public CheckForTranslations(ProjectView projectView) {
		super("CheckForTranslations");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
