/*
 * Prompts for a template name with an InputDialog. On OK it opens FrmTemplate with that name and
 * the current project's Connector; cancelling does nothing, and errors go to the console.
 */
package cyderix.views.actions;

import cyderix.views.ProjectView;
import cyderix.views.console.Console;
import cyderix.views.forms.FrmTemplate;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Asks for a notification template's name and shows it from the project's server.
 */
public class OpenTemplate extends Action {
	ProjectView projectView;

	public OpenTemplate(ProjectView projectView) {
		super("Open Notification Template");
		this.projectView = projectView;
		setToolTipText("Open Notification Template");
		setImageDescriptor(Activator.getImageDescriptor("icons/openScript.gif"));
	}

	public void run() {
		try {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			InputDialog d = new InputDialog(shell, "Notification Template", "Template name", "", null);
			// The name is passed on as typed, because the dialog has no validator and an empty
			// entry is not rejected here.
			if (d.open() == Window.OK)
				new FrmTemplate(shell, d.getValue(), projectView.getProject().getConnector()).open();
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
