/*
 * Creates, or reopens, a unit test file for the selected script. For a ScriptNode selection it
 * looks up JUNIT/<script file name>.test.js in the workspace project. If that file is absent, it
 * writes a header, a line that loads the script under test and an empty try/catch, then resets and
 * refreshes the project's unit-test node. The file is then opened in its default editor, whether
 * it was just created or already existed. Other selections do nothing, and errors are only logged.
 */
package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.api.util.FileUtil;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class AddScriptUnitTest extends Action {
	ProjectView projectView;

	public AddScriptUnitTest(ProjectView projectView) {
		super("Create Unit Test");
		this.projectView = projectView;
		this.setToolTipText("Create Unit Test");
		this.setImageDescriptor(Activator.getImageDescriptor("icons/unitTest.gif"));
	}

	public void run() {

		try {

			ISelection selection = projectView.viewer.getSelection();
			Object obj = (((IStructuredSelection) selection).getFirstElement());
			if (obj instanceof ScriptNode) {
				ScriptNode s = (ScriptNode) obj;
				Project p = projectView.getProject();
				IFile file = p.getWorkspaceProject()
						.getFile("/JUNIT/" + s.getScript().getFileName() + ".test.js");
				// An existing test file is never overwritten; in that case only the editor is
				// opened.
				if (!file.exists()) {
					StringBuffer sb = new StringBuffer();

					sb.append(
							"/*------------------------------------------------------------------------------------------------------/\n");
					sb.append("| Program\t\t: " + s.getScript().getCode() + ".test.js\n");
					sb.append("| Event\t\t\t: " + "Unit Test file for " + s.getScript().getCode() + " \n");

					sb.append("|\n");
					sb.append("| Usage\t\t\t: \n");
					sb.append("| Notes\t\t\t: auto generated unit test Script by Cyderix Eclipse Plugin \n");

					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					sb.append("| Created by\t: " + p.getSettings().getUser().toUpperCase() + "\n");
					sb.append("| Created at\t: " + sdf.format(new Date()) + "\n");

					sb.append("|\n");
					sb.append(
							"/------------------------------------------------------------------------------------------------------*/\n");
					// The generated test first evaluates the text returned by getScriptText for
					// the script's code, so that code runs before the test body.
					sb.append("eval(getScriptText('" + s.getScript().getCode() + "'));\n");

					sb.append("try{\n");
					sb.append("//TODO:write your code here\n");
					// Errors thrown in the test body are caught and printed with an ERROR: prefix
					// through aa.print.
					sb.append("}catch(e){\n\taa.print('ERROR:'+e)\n}\n");

					FileUtil.saveFile(file, sb.toString(), null);
					// The unit-test node is reset, and then only that subtree is refreshed in the
					// viewer.
					p.getUnitTests().reset();

					projectView.getViewer().refresh(p.getUnitTests());

					NotifierDialog.notify("Unit Test", "Unit Test " + file.getName() + " created",
							NotificationType.INFO);

				}
				IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
						.getDefaultEditor(file.getName());
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				FileEditorInput editor = new FileEditorInput(file);
				page.openEditor(editor, desc.getId());

			}

		} catch (Exception e) {
			Console.error(e);
		}

	}

}
