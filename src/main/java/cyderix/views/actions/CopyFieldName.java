package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CopyFieldName extends Action {

	private ProjectView projectView;

	public CopyFieldName(ProjectView projectView, boolean flag) {
		super("CopyFieldName");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
