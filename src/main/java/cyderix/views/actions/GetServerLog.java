package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class GetServerLog extends Action {

	private ProjectView projectView;

	public GetServerLog(ProjectView projectView) {
		super("GetServerLog");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
