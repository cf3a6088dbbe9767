/*
 * Marks the first selected expression inactive with record status "I" and commits it through the
 * project's connector. Only after the server accepts the commit does it mark the expression
 * disabled locally and save the project. Failures are logged and shown in the view; a selection
 * that is not an expression does nothing.
 */
package cyderix.views.actions;

import cyderix.api.tree.ExpressionNode;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.Expression;
import cyderix.remote.ExpressionCommitResult;
import cyderix.remote.project.loader.OverrideOptions;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Sets the selected expression's status to inactive ("I") on the server.
 */
public class DisableExpression extends Action {

	private ProjectView projectView;

	public DisableExpression(ProjectView projectView) {
		super("Disable Expression");
		this.projectView = projectView;
		setToolTipText("Disable Expression");
		setImageDescriptor(Activator.getImageDescriptor("icons/error.png"));
	}

	public void run() {
		try {
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			if (obj instanceof ExpressionNode) {
				Expression e = ((ExpressionNode) obj).getExpression();
				e.setRecStatus("I");
				// The commit comes before the local flag and the project save, so a rejected
				// commit leaves the local enabled flag and the saved project untouched.
				ExpressionCommitResult res = projectView.getProject().getConnector().commitExpression(e, false, false);
				if (!res.success)
					throw new Exception(res.message);
				e.setEnabled(false);
				projectView.getProject().save(null, new OverrideOptions(false, false, true, false));
				NotifierDialog.notify("Cyderix", obj + " disabled", NotificationType.SUCCESS);
				// Lets the view react to the changed node, as CommitAction does after each commit.
				projectView.onActionComplete(this, (ExpressionNode) obj);
			}
		} catch (Exception e) {
			Console.error(e);
			projectView.showError(e.getMessage());
		}
	}
}
