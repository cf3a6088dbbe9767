/*
 * For each selected IEditableNode, calls ANode.markAsMerged and notifies the view. Script nodes
 * also fetch the server's modification data through GetLatest.update and store its date as the
 * MODIFICATION_DATE persistent property of their local file.
 */
package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Marks the selected local copies as merged with the server's latest version, so they no longer count as changed.
 */
public class MarkAsMerged extends Action {

	private ProjectView projectView;

	public MarkAsMerged(ProjectView projectView) {
		super("Mark as Merged");
		this.projectView = projectView;
		setToolTipText("Mark as Merged");
		setImageDescriptor(Activator.getImageDescriptor("icons/merge.png"));
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			for (Object obj : ((IStructuredSelection) projectView.viewer.getSelection()).toList()) {
				if (obj instanceof IEditableNode) {
					((ANode) obj).markAsMerged();
					if (obj instanceof ScriptNode)
						((ScriptNode) obj).getEditableFile(p.getWorkspaceProject()).setPersistentProperty(
								ScriptNode.MODIFICATION_DATE, GetLatest.update(p, (ScriptNode) obj).getModificationDate());
					projectView.onActionComplete(this, (IEditableNode) obj);
				}
			}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
