/*
 * Executes Junit test scripts on the server through the project's Connector. The first selected
 * element is either a Junits group, whose children are all run, or a single test. The project's
 * test script initializer file, if one is configured, is read once and prepended to every test's
 * text. Each result is printed to the console and saved to the file that log names, and the Debug
 * variant also opens that log with open.
 */
package cyderix.views.actions;

import cyderix.api.junit.Junit;
import cyderix.api.junit.Junits;
import cyderix.api.tree.Project;
import cyderix.api.util.FileUtil;
import cyderix.remote.Connector;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Runs the selected unit test, or all of them, on the server (rolled back), after the project's script test
 * initializer when one is set. Each test's printed output goes to the console and to its log, /JUNIT/<name>.log;
 * debug also opens the log.
 */
public class JunitRun extends Action {

	private ProjectView projectView;
	/**
	 * True for the Run variant; false for Debug, which opens each log after writing it.
	 */
	private boolean run;

	public JunitRun(ProjectView projectView, boolean run) {
		super(run ? "Run" : "Debug");
		this.projectView = projectView;
		this.run = run;
		setToolTipText(getText() + " Unit Test");
		setImageDescriptor(Activator.getImageDescriptor("icons/unitTest.gif"));
	}

	static IFile log(Junit test) {
		IFile f = test.getFile();
		// Takes the sibling file with a trailing .test.js swapped for .log: check.test.js gives
		// check.log, and a name without that suffix maps to itself.
		return f.getParent().getFile(new Path(f.getName().replaceAll("\\.test\\.js$", ".log")));
	}

	static void open(IFile f) throws Exception {
		IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), f, "org.eclipse.ui.DefaultTextEditor");
	}

	public void run() {
		try {
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			Object[] tests = obj instanceof Junits ? ((Junits) obj).getChildren() : new Object[] { obj };
			Project p = projectView.getProject();
			Connector c = p.getConnector();
			String init = p.getSettings().getTestScriptInitializer();
			String header = init == null || init.isEmpty() ? "" : FileUtil.readFile(p.getWorkspaceProject().getFile(init)) + "\n";
			for (Object o : tests)
				if (o instanceof Junit) {
					Junit test = (Junit) o;
					String out;
					try {
						out = c.execScript(header + FileUtil.readFile(test.getFile()), false);
					} catch (IOException e) {
						out = "ERROR: " + e.getMessage();
					}
					Console.info(test.getName() + ":\n" + out);
					FileUtil.saveFile(log(test), out, null);
					if (!run)
						open(log(test));
				}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
