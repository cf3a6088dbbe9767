/*
 * Builds one HTML document from each selected node's getHtmlText, in selection order, wrapped in a
 * single list. It saves the document in the project's EXPORT folder and then raises a
 * notification; errors go only to the console.
 */
package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.api.util.FileUtil;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Writes the selected nodes, with their children, as an HTML list to /EXPORT/<first node>.html of the project.
 */
public class Export extends Action {

	private ProjectView projectView;

	public Export(ProjectView projectView) {
		super("Export");
		this.projectView = projectView;
		setToolTipText("Export as HTML");
		setImageDescriptor(Activator.getImageDescriptor("icons/page.png"));
	}

	public void run() {
		try {
			IStructuredSelection sel = (IStructuredSelection) projectView.viewer.getSelection();
			String html = "";
			for (Object obj : sel.toList())
				html += ((ANode) obj).getHtmlText();
			// The file name comes from the first node's toString passed through
			// FileUtil.toWindowsName, not from getName.
			IFile f = projectView.getProject().getWorkspaceProject()
					.getFile("EXPORT/" + FileUtil.toWindowsName(sel.getFirstElement().toString()) + ".html");
			FileUtil.saveFile(f, "<html><body><ul>" + html + "</ul></body></html>", null);
			NotifierDialog.notify("Cyderix", "Exported to " + f.getFullPath(), NotificationType.SUCCESS);
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
