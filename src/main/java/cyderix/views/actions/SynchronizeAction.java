/*
 * Builds a new SyncRoot over the project's editable nodes whose local file exists. Each node is
 * marked same or changed by an exact string comparison of the file text with
 * CompareWithServer.serverText. That root then becomes the view's tree and is refreshed.
 */
package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.SyncRoot;
import cyderix.api.tree.SyncRoot.SyncStatus;
import cyderix.api.util.FileUtil;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;


import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;

/**
 * Compares the local file of each script and expression with its text on the server, and shows them in the view
 * grouped by status.
 */
public class SynchronizeAction extends Action {

	private ProjectView projectView;

	public SynchronizeAction(ProjectView projectView) {
		super("Synchronize");
		this.projectView = projectView;
		setToolTipText("Compare the local files with the server");
		setImageDescriptor(Activator.getImageDescriptor("icons/compare.png"));
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			SyncRoot root = new SyncRoot(p, projectView.viewer);
			for (IEditableNode n : p.getEditableNodes()) {
				IFile f = n.getEditableFile(p.getWorkspaceProject());
				// Nodes without a local file are left out of the tree entirely.
				if (f.exists())
					root.add((ANode) n, FileUtil.readFile(f).equals(CompareWithServer.serverText(p, n)) ? SyncStatus.same : SyncStatus.changed);
			}
			projectView.setTreeRoot(root);
			projectView.viewer.refresh(true);
		} catch (Exception e) {
			Console.error(e);
			projectView.showError(e.getMessage());
		}
	}
}
