/*
 * Opens the current project's server address in Internet Explorer. run parses the server info's
 * avurl as a URI, converts it to ASCII form and starts the browser through the Windows command
 * shell. Any failure, including a malformed URL, is logged to the console.
 */
package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import java.net.URI;

import org.eclipse.jface.action.Action;

public class OpenInBrowser extends Action {

	ProjectView	projectView;

	public OpenInBrowser(ProjectView projectView) {
		this.projectView = projectView;
		setText("Open In Browser");
		setToolTipText("Open In Browser");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/internetExplorer.png"));
	}

	public void run() {

		try {
			Project p = projectView.getProject();
			// toASCIIString percent-encodes non-ASCII characters, so the shell receives a plain
			// ASCII argument.
			String url = new URI(p.getConnector().getServerInfo().avurl).toASCIIString();
			// cmd /c start runs through the Windows command shell, so this only works on Windows
			// hosts.
			String[] cmd = { "cmd", "/c", "start", "iexplore", "\"" + url + "\"" };
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
