/*
 * Opens FrmImportWorkflow over the workbench shell for the current project. When the first
 * selected element is a RecordNode, its record type is passed in; any other selection passes null.
 * Any exception is printed to the console.
 */
package cyderix.views.actions;

import cyderix.api.tree.RecordNode;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;
import cyderix.views.forms.FrmImportWorkflow;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the workflow import for the selected record type, or for none on the Project.
 */
public class ImportWkfFromXls extends Action {
	ProjectView projectView;

	public ImportWkfFromXls(ProjectView projectView) {
		super("Import Workflow from Excel");
		this.projectView = projectView;
		setToolTipText("Import Workflow from Excel");
		setImageDescriptor(Activator.getImageDescriptor("icons/workflow64.png"));
	}

	public void run() {
		try {
			// Only the first element counts, even when several are selected.
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			new FrmImportWorkflow(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), projectView.getProject(),
					obj instanceof RecordNode ? ((RecordNode) obj).getRecordType() : null).open();
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
