package cyderix.views.actions;

import cyderix.views.ProjectView;

import org.eclipse.jface.action.Action;

public class DumpRecordIDS extends Action {

	private ProjectView projectView;

	public DumpRecordIDS(ProjectView projectView) {
		super("DumpRecordIDS");
		this.projectView = projectView;
	}

	public void run() {
		// SKELETON
	}
}
