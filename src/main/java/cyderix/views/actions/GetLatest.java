/*
 * Replaces the local copies of the selected editable nodes with the server's content after the
 * user confirms. Script nodes go through update, which copies the server's modification user and
 * date onto the Script, and are then written by Project.addToFavorite. Every other node has the
 * text from CompareWithServer.serverText saved into its editable file. The static update is also
 * used by MarkAsMerged.
 */
package cyderix.views.actions;

import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.api.util.FileUtil;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.Modification;
import cyderix.remote.Script;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Overwrites the local copies of the selected scripts and expressions with the server's text.
 */
public class GetLatest extends Action {

	private ProjectView projectView;

	public GetLatest(ProjectView projectView) {
		super("Get Latest");
		this.projectView = projectView;
		setToolTipText("Replace the local copy with the server's");
		setImageDescriptor(Activator.getImageDescriptor("icons/update.gif"));
	}

	/** Takes the server's modification user and date of the script. */
	static Script update(Project p, ScriptNode n) throws IOException {
		Script s = n.getScript();
		Modification m = p.getConnector().getModificationUserForScript(s.getCode());
		// A null modification leaves the script's current user and date untouched.
		if (m != null) {
			s.setModificationUser(m.getUser());
			s.setModificationDate(m.getDate());
		}
		return s;
	}

	/** Writes the server's text of the node to its local file, and returns the file. */
	static IFile download(Project p, IEditableNode n) throws Exception {
		// Script nodes are saved through addToFavorite so the refreshed user and date go with
		// them; every other node kind is written directly below.
		if (n instanceof ScriptNode)
			return p.addToFavorite(update(p, (ScriptNode) n), true);
		IFile f = n.getEditableFile(p.getWorkspaceProject());
		FileUtil.saveFile(f, CompareWithServer.serverText(p, n), null);
		return f;
	}

	public void run() {
		try {
			if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Question",
					"Replace the local copies of the selected items with the server's?")) {
				Project p = projectView.getProject();
				// Each IEditableNode in the selection is downloaded and reported to the view in
				// order, and other elements are skipped. An exception stops the loop: earlier
				// items stay replaced, later ones are untouched, and the success notice is not
				// shown.
				for (Object obj : ((IStructuredSelection) projectView.viewer.getSelection()).toList())
					if (obj instanceof IEditableNode) {
						download(p, (IEditableNode) obj);
						projectView.onActionComplete(this, (IEditableNode) obj);
					}
				NotifierDialog.notify("Cyderix", "Local copies replaced", NotificationType.SUCCESS);
			}
		} catch (Exception e) {
			Console.error(e);
			projectView.showError(e.getMessage());
		}
	}
}
