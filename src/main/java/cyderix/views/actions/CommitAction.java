/*
 * Sends the local text of each selected script or expression to the server through the project's
 * connector, one node at a time, and notifies the user of each success. Subclasses change only the
 * text sent, through the text hook, and reuse this commit loop. Every failure is logged to the
 * console and shown in the view.
 */
package cyderix.views.actions;

import cyderix.api.tree.ExpressionNode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.api.util.FileUtil;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.Expression;
import cyderix.remote.ExpressionCommitResult;
import cyderix.remote.Script;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;


import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Saves the local files of the selected scripts and expressions on the server.
 */
public class CommitAction extends Action {

	/**
	 * The view that supplies the project and the selection, and that receives the completion and
	 * error callbacks.
	 */
	protected ProjectView projectView;

	public CommitAction(ProjectView projectView) {
		this(projectView, "Commit", "icons/synchronize.png");
	}

	/**
	 * Lets subclasses such as CompressAction reuse the commit loop under their own label and icon;
	 * the label is also used as the tooltip.
	 */
	CommitAction(ProjectView projectView, String text, String icon) {
		super(text);
		this.projectView = projectView;
		setToolTipText(text);
		setImageDescriptor(Activator.getImageDescriptor(icon));
	}

	/** The text sent for the local text. */
	String text(String local) {
		return local;
	}

	public void run() {
		try {
			// Saves every open editor first, asking the user to confirm, so the file read below
			// holds what is shown in the editors; without this, unsaved edits would not be sent.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().saveAllEditors(true);
			Project p = projectView.getProject();
			// Selected nodes that are not editable are skipped.
			for (Object obj : ((IStructuredSelection) projectView.viewer.getSelection()).toList()) {
				if (obj instanceof IEditableNode) {
					IEditableNode n = (IEditableNode) obj;
					IFile f = n.getEditableFile(p.getWorkspaceProject());
					// The text hook lets CompressAction send a stripped copy while the local file
					// stays unchanged.
					String text = text(FileUtil.readFile(f));
					ExpressionCommitResult res;
					if (n instanceof ScriptNode) {
						Script s = ((ScriptNode) n).getScript();
						s.setScriptText(text);
						res = p.getConnector().saveScript(s, false);
						// Only a saved script stores the server's modification date on the local
						// file, under ScriptNode.MODIFICATION_DATE; nothing is stored locally for
						// expressions.
						if (res.success)
							f.setPersistentProperty(ScriptNode.MODIFICATION_DATE, s.getModificationDate());
					} else {
						// Any editable node that is not a script is taken to be an expression.
						Expression e = ((ExpressionNode) n).getExpression();
						e.setScriptText(text);
						res = p.getConnector().commitExpression(e, false, false);
					}
					// The first failure ends the loop: nodes before it stay committed, nodes after
					// it are not sent, and the catch shows the message.
					if (!res.success)
						throw new Exception(obj + ": " + res.message);
					NotifierDialog.notify("Cyderix", obj + ": " + res.message, NotificationType.SUCCESS);
					projectView.onActionComplete(this, n);
				}
			}
		} catch (Exception e) {
			Console.error(e);
			projectView.showError(e.getMessage());
		}
	}
}
