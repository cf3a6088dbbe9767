package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class GetJunitLog extends Action {

	private ProjectView projectView;

	public GetJunitLog(ProjectView projectView) {
		super("GetJunitLog");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
