/*
 * Fetches the server script stored under EXEC_SERVER_LOG, executes it through the project's
 * Connector and prints the returned text to the Cyderix console. Any failure is printed there as
 * an error instead.
 */
package cyderix.views.actions;

import cyderix.remote.Connector;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;

/**
 * Runs the server's EXEC_SERVER_LOG script and shows what it prints in the console.
 */
public class GetServerLog extends Action {

	private ProjectView projectView;

	public GetServerLog(ProjectView projectView) {
		super("Get Server Log");
		this.projectView = projectView;
		setToolTipText("Get Server Log");
		setImageDescriptor(Activator.getImageDescriptor("icons/error_log.gif"));
	}

	public void run() {
		try {
			Connector c = projectView.getProject().getConnector();
			Console.info(c.execScript(c.getScriptData("EXEC_SERVER_LOG"), false));
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
