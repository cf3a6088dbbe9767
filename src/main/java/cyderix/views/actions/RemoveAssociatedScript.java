/*
 * Clears the script association of selected event nodes under page flow step pages. For each
 * selected ScriptsNode whose parent is a PageFlowStepPageNode, run sends an empty script for that
 * record type, step, page and event through the connector. It then clears the matching script
 * field on the local page model and notifies the user. If any association was cleared, the
 * project's modules are saved once and the view is refreshed. Exceptions go to the console and
 * skip the remaining nodes.
 */
package cyderix.views.actions;

import cyderix.api.tree.PageFlowStepPageNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptsNode;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.PageFlowStepPage;
import cyderix.remote.RecordType;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RemoveAssociatedScript extends Action {

	ProjectView	projectView;

	public RemoveAssociatedScript(ProjectView projectView) {
		this.projectView = projectView;
		setText("Remove Associated Script");
		setToolTipText("Remove Associated Script");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/remove.png"));
	}

	public void run() {

		try {
			Project p = projectView.getProject();
			boolean saveModules = false;
			ISelection selection = projectView.getViewer().getSelection();
			for (Object obj : ((IStructuredSelection) selection).toList()) {
				if (obj instanceof ScriptsNode) {
					ScriptsNode scriptNode = (ScriptsNode) obj;
					if (scriptNode.getParent() instanceof PageFlowStepPageNode) {
						PageFlowStepPageNode pageFlowStepPageNode = (PageFlowStepPageNode) scriptNode.getParent();

						// The record type's full path, the step name, the page name and the event
						// together identify the association passed to the connector.
						RecordType recType = pageFlowStepPageNode.getStepNode().getPageFlow().getRecordNode().getRecordType();
						String stepName = pageFlowStepPageNode.getStepNode().getStepName();
						String pageName = pageFlowStepPageNode.getPage().getName();
						String event = scriptNode.getEvent();
						// An empty string is sent as the script for this slot.
						p.getConnector().associatePageFlowScript(recType.getFullPath(), stepName, pageName, event, "");
						String msg = "Script Association is removed";
						PageFlowStepPage pageModel = pageFlowStepPageNode.getPage();
						// Only "On Load", "On After Click" and "On Before Click" change the local
						// model; any other event is still sent to the server and still sets
						// saveModules.
						if (event.equals("On Load"))
							pageModel.setOnLoadScript("");
						else if (event.equals("On After Click"))
							pageModel.setOnAfterClick("");
						else if (event.equals("On Before Click"))
							pageModel.setOnBeforeClick("");

						saveModules = true;
						NotifierDialog.notify("Page Flow", msg, NotificationType.INFO);
					}
				}
			}

			// Saving and refreshing once after the loop avoids one module save per selected node.
			if (saveModules) {
				p.saveModules(null);
				projectView.refresh(p);
			}

		} catch (Exception e) {
			Console.error(e);
		}
	}
}
