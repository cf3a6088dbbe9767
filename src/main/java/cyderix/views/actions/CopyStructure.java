package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class CopyStructure extends Action {

	private ProjectView projectView;

	public CopyStructure(ProjectView projectView) {
		super("CopyStructure");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
