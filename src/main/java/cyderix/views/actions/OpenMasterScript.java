/*
 * Lets the user pick one or more master scripts from the server and opens each in its default
 * editor. run fetches the list through the project's connector and shows it in a multi-select list
 * dialog. For every chosen script it downloads the content, saves it to a file in the workspace
 * project and opens that file. An exception at any point, including partway through the loop,
 * skips the remaining scripts and goes to the console.
 */
package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.remote.MasterScript;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.part.FileEditorInput;

public class OpenMasterScript extends Action {

	ProjectView	projectView;

	public OpenMasterScript(ProjectView projectView) {
		this.projectView = projectView;
		setText("Open Master Script");
		setToolTipText("Open Master Script");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/master.png"));
	}

	public void run() {

		try {
			Project p = projectView.getProject();

			ArrayList<MasterScript> scripts = p.getConnector().getMasterScripts(null);

			ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), new LabelProvider());
			dialog.setElements(scripts.toArray());
			dialog.setTitle("Please select the Master script you want to open");
			dialog.setMultipleSelection(true);
			if (dialog.open() == Window.OK) {
				// getResult holds the chosen elements; each is downloaded and written to disk
				// before its editor opens, so the editor shows the fetched content.
				for (Object o : dialog.getResult()) {
					MasterScript script = (MasterScript) o;
					String js = p.getConnector().getMasterScriptData(script);
					IFile file = script.saveContent(p.getWorkspaceProject(), js);
					// The editor is looked up from the saved file's name, so the file name decides
					// which editor opens it.
					IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IEditorInput editor = new FileEditorInput(file);
					page.openEditor(editor, desc.getId());

				}
			}

		} catch (Exception e) {
			Console.error(e);
		}
	}
}
