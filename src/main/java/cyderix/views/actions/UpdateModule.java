/*
 * Refreshes module data from the server for the first selected node, then saves the project's
 * modules and refreshes the view. A RecordNode updates just its own record type, within the module
 * that type names. Any other node is looked up as a module by its own name, and every record type
 * in that module is updated.
 */
package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.api.tree.Project;
import cyderix.api.tree.RecordNode;
import cyderix.remote.Module;
import cyderix.remote.RecordType;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Reloads from the server the selected record type, or each record type of the selected module, and saves the modules.
 */
public class UpdateModule extends Action {

	ProjectView projectView;

	public UpdateModule(ProjectView projectView) {
		super("Update from Server");
		this.projectView = projectView;
		setToolTipText("Update from Server");
		setImageDescriptor(Activator.getImageDescriptor("icons/update.gif"));
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			ANode n = (ANode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			RecordType rec = n instanceof RecordNode ? ((RecordNode) n).getRecordType() : null;
			// A node that names no module makes m null, which fails in the loop and is logged to
			// the console.
			Module m = p.getModules().getByName(rec != null ? rec.getModuleName() : n.getName());
			// List.of gives a one-element list so that both cases share the same loop.
			for (RecordType t : rec != null ? List.of(rec) : m.getRecordTypes())
				m.updateRecordType(new NullProgressMonitor(), p.getConnector(), t.getFullPath());
			p.saveModules(null);
			projectView.refresh(p);
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
