/*
 * Creates a new script from the project tree. run prefills the code and label from the selected
 * event node and opens FrmNewScript. On OK it rejects an empty code, or a code that already exists
 * as a local file or in the server's list. It then writes a header-only script text and either
 * saves it locally, when the project settings are read-only, or commits it through the connector
 * and may clear the server cache. Finally the tree is refreshed and the script file is opened in
 * its default editor; any error is logged and shown in an error dialog.
 */
package cyderix.views.actions;

import cyderix.api.tree.EventNode;
import cyderix.api.tree.ModuleEventNode;
import cyderix.api.tree.Project;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.ExpressionCommitResult;
import cyderix.remote.RecordType;
import cyderix.remote.Script;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;
import cyderix.views.forms.FrmNewScript;

import com.cyderix.Activator;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class AddScript extends Action {
	ProjectView projectView;

	public AddScript(ProjectView projectView) {
		super("New Script");
		this.projectView = projectView;
		this.setToolTipText("New Script");
		this.setImageDescriptor(Activator.getImageDescriptor("icons/openScript.png"));
	}

	public void run() {

		try {
			String code = "", label = "";
			ISelection selection = projectView.viewer.getSelection();

			Object obj = (((IStructuredSelection) selection).getFirstElement());
			if (obj instanceof ModuleEventNode) {
				ModuleEventNode x = (ModuleEventNode) obj;
				RecordType n = x.getRecordType();
				// The prefill joins the event abbreviation with the record type path; for example
				// abbreviation "ASA" with module "Lic", type "Bld", subtype "New" and category
				// "NA" gives "ASA:Lic/Bld/New/NA".
				code = x.getEventABBR() + ":" + n.getModuleName() + "/" + n.getType() + "/" + n.getSubType() + "/"
						+ n.getCategory();
				label = code;

			} else if (obj instanceof EventNode) {
				EventNode x = (EventNode) obj;
				// A plain event node has no record type, so only the abbreviation and colon are
				// prefilled; any other selection leaves both code and label empty.
				code = x.getEventABBR() + ":";
				label = code;
			}
			FrmNewScript frm = new FrmNewScript(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					code, label);
			frm.setTitle("New Script");
			if (frm.open() == Window.OK) {
				Project p = this.projectView.getProject();
				IProject ip = p.getWorkspaceProject();
				if (frm.getScriptCode() == null || frm.getScriptCode().length() == 0) {
					throw new Exception("Please enter a Script Code");
				}
				// The Script is built with the upper-cased code, while the label is used as
				// entered.
				Script s = new Script(frm.getScriptCode().toUpperCase(), frm.getScriptLabel(),
						this.projectView.getProject().getSettings().getUser(), "");
				IFile f = ip.getFile("/SCRIPTS/" + s.getFileName() + ".js");
				if (f.exists()) {
					throw new Exception("Script Already Exist");
				}
				// The script list is reloaded and cached before the duplicate check, so a script
				// that exists remotely but has no local file is also rejected.
				p.refreshScripts(null);
				p.saveScriptsCache(null);
				if (p.getScripts().getByCode(frm.getScriptCode()) != null) {
					throw new Exception("Script Already Exist, but not downloaded yet");
				} else {
					StringBuffer sb = new StringBuffer();

					sb.append(
							"/*------------------------------------------------------------------------------------------------------/\n");
					sb.append("| Program\t\t: " + s.getCode() + ".js\n");
					sb.append("| Event\t\t\t: \n");
					sb.append("|\n");
					sb.append("| Usage\t\t\t: \n");
					sb.append("| Notes\t\t\t: auto generated Record Script by Cyderix Eclipse Plugin \n");

					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					sb.append("| Created by\t: " + p.getSettings().getUser().toUpperCase() + "\n");
					sb.append("| Created at\t: " + sdf.format(new Date()) + "\n");

					sb.append("|\n");
					sb.append(
							"/------------------------------------------------------------------------------------------------------*/\n");
					s.setScriptText(sb.toString());
					IFile file = null;
					// In read-only mode nothing is sent to the server: the modification date and
					// user are stamped and the script is saved into the local SCRIPTS folder only.
					if (p.getSettings().isReadOnly()) {
						s.setModificationDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
						s.setModificationUser(p.getSettings().getUser());
						s.save(ip.getFolder("/SCRIPTS"));
						file = p.addToFavorite(s, false);
						NotifierDialog.notify("Cyderix", "Script Added Locally", NotificationType.SUCCESS);
					} else {
						ExpressionCommitResult res = p.getConnector().saveScript(s, true);
						// A failed commit aborts with the server's message and common error, and
						// the script is then not added to the project.
						if (!res.success) {
							String error = res.message + "\n" + res.commonError;
							throw new Exception("Error:\n" + error);
						}
						p.addScript(s);
						file = p.addToFavorite(s, true);
						// Cache clearing runs without asking when the ACC_AUTO_CLEAR_CACHE
						// preference is set; otherwise the user is asked, with the server's
						// message shown.
						boolean clearCache = Activator.getDefault().getPreferenceStore()
								.getBoolean("ACC_AUTO_CLEAR_CACHE");
						if (!clearCache)
							clearCache = MessageDialog.openQuestion(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Question",
									res.message + "\nDo you want to clear cache?");
						if (clearCache) {
							NotifierDialog.notify("Cyderix", "Script Added", NotificationType.SUCCESS);
							if (p.getConnector().clearCache()) {
								projectView.showMessage("Script Added and cache is succefully cleared");
							}
						}

					}
					// Both branches end here, and file holds the IFile returned by addToFavorite,
					// whose name selects the default editor.
					projectView.viewer.refresh();

					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
							.getDefaultEditor(file.getName());
					FileEditorInput editor = new FileEditorInput(file);
					page.openEditor(editor, desc.getId());
				}

			}

		} catch (Exception e) {
			Console.error(e);
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error",
					e.getMessage());
		}

	}

}
