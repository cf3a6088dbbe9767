/*
 * A check-box action that copies its checked state into the view's AUTO_FILTER flag each time it
 * runs.
 */
package cyderix.views.actions;

import cyderix.views.ProjectView;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class AutoFilterAction extends Action {
	ProjectView projectView;

	public AutoFilterAction(ProjectView projectView) {
		super("Auto Filter", IAction.AS_CHECK_BOX);
		this.projectView = projectView;
		this.setChecked(false);
		this.setToolTipText("Auto Filter");
		this.setImageDescriptor(Activator.getImageDescriptor("icons/autoFilter.png"));
	}

	public void run() {

		projectView.AUTO_FILTER = this.isChecked();
		// Turning it off also empties the tree's filter text field.
		if (!this.isChecked())
			projectView.tree.getFilterControl().setText("");
	}

}
