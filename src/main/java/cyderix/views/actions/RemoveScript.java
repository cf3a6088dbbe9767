/*
 * After the user confirms, deletes each selected script or expression on the server through the
 * Connector. A successful delete also removes the item from the project's scripts or expressions,
 * saves that cache, deletes the local copy, removes the node from the viewer and shows a notice. A
 * refused delete throws with the server's message, which stops the loop and leaves later selected
 * items alone.
 */
package cyderix.views.actions;

import cyderix.api.tree.ExpressionNode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.Expression;
import cyderix.remote.ExpressionCommitResult;
import cyderix.remote.Script;
import cyderix.remote.project.loader.OverrideOptions;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Deletes the selected scripts and expressions on the server, then from the project and their local copies.
 */
public class RemoveScript extends Action {

	private ProjectView projectView;

	public RemoveScript(ProjectView projectView) {
		super("Delete from Server");
		this.projectView = projectView;
		setToolTipText("Delete from Server");
		setImageDescriptor(Activator.getImageDescriptor("icons/remove.png"));
	}

	public void run() {
		try {
			if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Question",
					"Delete the selected items from the server?")) {
				Project p = projectView.getProject();
				for (Object obj : ((IStructuredSelection) projectView.viewer.getSelection()).toList()) {
					if (obj instanceof IEditableNode) {
						ExpressionCommitResult res;
						// Any IEditableNode that is not a ScriptNode is treated as an
						// ExpressionNode.
						if (obj instanceof ScriptNode) {
							Script s = ((ScriptNode) obj).getScript();
							res = p.getConnector().deleteScript(s);
							if (res.success) {
								// The script is looked up again by its code so that the instance
								// held in the project's script list is the one removed.
								p.getScripts().removeScript(p.getScripts().getByCode(s.getCode()));
								p.saveScriptsCache(null);
							}
						} else {
							Expression e = ((ExpressionNode) obj).getExpression();
							res = p.getConnector().deleteExpression(e);
							if (res.success) {
								p.getExpressions().remove(e);
								p.save(null, new OverrideOptions(false, false, true, false));
							}
						}
						// Checked after both branches, so local cleanup happens only when the
						// server accepted the delete.
						if (!res.success)
							throw new Exception(obj + ": " + res.message);
						((IEditableNode) obj).deleteLocal(null);
						projectView.getViewer().remove(obj);
						NotifierDialog.notify("Cyderix", obj + " deleted from the server", NotificationType.SUCCESS);
					}
				}
			}
		} catch (Exception e) {
			Console.error(e);
			projectView.showError(e.getMessage());
		}
	}
}
