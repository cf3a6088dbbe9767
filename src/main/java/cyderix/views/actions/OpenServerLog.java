/*
 * Shows a server's log in the log view. If the first selected tree element is a Server, its URL is
 * used; otherwise the URL is the project's bizurl with a slash appended. showView opens the view
 * or brings it forward, and the view is then told to load that log. Exceptions inside the try go
 * to the console.
 */
package cyderix.views.actions;

import cyderix.api.servers.Server;
import cyderix.views.LogView;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenServerLog extends Action {

	ProjectView	projectView;

	public OpenServerLog(ProjectView projectView) {
		super("Cyderix Log Viewer");
		this.projectView = projectView;
		setToolTipText("Open Server Log");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/error_log.gif"));
	}

	public void run() {

		// The page is fetched outside the try, so a failure here is not caught by the handler
		// below.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {

			ISelection selection = projectView.viewer.getSelection();
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			String serverUrl=null;
			if (obj instanceof Server) {
				Server server = (Server) obj;
				serverUrl=server.getUrl();
			}else{
				serverUrl= projectView.getProject().getConnector().getServerInfo().bizurl+"/";
			}
			// showView creates the view if needed and activates it; the cast expects this ID to
			// belong to a LogView.
			LogView v = (LogView) page.showView(LogView.ID);
			v.getLog(serverUrl);
		} catch (Exception e) {
			Console.error(e);
		}

	}
}
