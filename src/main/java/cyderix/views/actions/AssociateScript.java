/*
 * Links a chosen script to page-flow page events. run refreshes the script list from the server,
 * falls back to the cached list when that fails, and lets the user pick one script. For every
 * selected ScriptsNode that sits under a page-flow step page, the association is sent to the
 * server and mirrored in the local page model. When at least one association was made, the modules
 * are saved once and the project view is refreshed.
 */
package cyderix.views.actions;

import cyderix.api.tree.PageFlowStepPageNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptsNode;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.PageFlowStepPage;
import cyderix.remote.RecordType;
import cyderix.remote.Script;
import cyderix.remote.Scripts;
import cyderix.remote.project.loader.OverrideOptions;
import cyderix.remote.project.loader.ProjectSaveThread;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class AssociateScript extends Action {
	ProjectView projectView;

	public AssociateScript(ProjectView projectView) {
		this.projectView = projectView;
		setText("Associate Script");
		setToolTipText("Associate Script");
		setImageDescriptor(Activator.getImageDescriptor("icons/openScript.gif"));
	}

	public void run() {

		try {
			Project p = this.projectView.getProject();
			Scripts scripts = null;
			try {
				scripts = p.getConnector().getScripts(null);
				// On success the fetched list replaces the project's list, and a background save
				// is scheduled to start after 1000 ms.
				p.setScripts(scripts);
				ProjectSaveThread save = new ProjectSaveThread("Saving Scripts List", projectView,
						new OverrideOptions(true, false, false, false));
				save.schedule(1000);
			} catch (Exception e) {
				Console.error(e);
				// If the fetch fails, the error is logged and the cached project list is offered
				// instead, so the dialog still opens.
				scripts = p.getScripts();

			}
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new LabelProvider());
			dialog.setElements(scripts.toArray());
			dialog.setTitle("Please select the script you want to associate");
			dialog.setMultipleSelection(false);
			if (dialog.open() == Window.OK) {
				if (dialog.getResult().length > 0) {
					boolean saveModules = false;
					Object[] result = dialog.getResult();
					Script script = ((Script) result[0]);
					ISelection selection = this.projectView.getViewer().getSelection();
					List objs = ((IStructuredSelection) selection).toList();
					for (Object obj : objs) {
						if (obj instanceof ScriptsNode) {
							ScriptsNode scriptNode = (ScriptsNode) obj;
							if (scriptNode.getParent() instanceof PageFlowStepPageNode) {
								PageFlowStepPageNode pageFlowStepPageNode = (PageFlowStepPageNode) scriptNode.getParent();
								RecordType recType = pageFlowStepPageNode.getStepNode().getPageFlow().getRecordNode().getRecordType();
								String stepName = pageFlowStepPageNode.getStepNode().getStepName();
								String pageName = pageFlowStepPageNode.getPage().getName();
								String event = scriptNode.getEvent();
								// The server call identifies the page by record type full path,
								// step name and page name, plus the event name taken from the
								// node.
								p.getConnector().associatePageFlowScript(recType.getFullPath(), stepName, pageName, event, script.getCode());
								String msg=script.getCode() + " is associated";
								PageFlowStepPage pageModel = pageFlowStepPageNode.getPage();
								
								// Only "On Load", "On After Click" and "On Before Click" update
								// the local model; any other event name is still sent to the
								// server above but leaves the model unchanged.
								if(event.equals("On Load")) pageModel.setOnLoadScript(script.getCode());
								else if(event.equals("On After Click")) pageModel.setOnAfterClick(script.getCode());
								else if(event.equals("On Before Click")) pageModel.setOnBeforeClick(script.getCode());
								
								saveModules=true;
								NotifierDialog.notify("Page Flow",msg, NotificationType.INFO);
							}
						}
					}					
					// Modules are saved once after the loop, and only if some selected node
					// matched.
					if(saveModules){
						p.saveModules(null);
						this.projectView.refresh(p);
					}
					
				}
			}
		} catch (Exception e) {
			Console.error(e);
		}

	}
}
