package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class GetLatest extends Action {

	private ProjectView projectView;

	public GetLatest(ProjectView projectView) {
		super("GetLatest");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
