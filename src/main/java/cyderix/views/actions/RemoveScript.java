package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class RemoveScript extends Action {

	private ProjectView projectView;

	public RemoveScript(ProjectView projectView) {
		super("RemoveScript");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
