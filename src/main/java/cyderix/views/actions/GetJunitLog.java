/*
 * Finds the log file that JunitRun writes for the first selected Junit and opens it in a text
 * editor. When that file does not exist yet, it tells the user to run the test first. Any other
 * selection does nothing.
 */
package cyderix.views.actions;

import cyderix.api.junit.Junit;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Opens the log of the selected unit test's last run (see JunitRun).
 */
public class GetJunitLog extends Action {

	private ProjectView projectView;

	public GetJunitLog(ProjectView projectView) {
		super("Get Log");
		this.projectView = projectView;
		setToolTipText("Get Unit Test Log");
		setImageDescriptor(Activator.getImageDescriptor("icons/error_log.gif"));
	}

	public void run() {
		try {
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			if (obj instanceof Junit) {
				// The log sits beside the test file, with .test.js replaced by .log.
				IFile f = JunitRun.log((Junit) obj);
				if (f.exists())
					JunitRun.open(f);
				else
					projectView.showMessage("No log for " + ((Junit) obj).getName() + ": run the test first");
			}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
