/*
 * Copies files from the project's workspace project into the source-control project named in its
 * settings, keeping each file's folder path. A node whose file is missing is skipped and not
 * counted; the count is then shown in the project view.
 */
package cyderix.remote.project.loader;

import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.api.util.FileUtil;
import cyderix.views.actions.PublishAction;
import cyderix.views.console.Console;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Copies the local files of the nodes, or of every script and expression of the project when all is set, into the
 * project's source-control workspace project, under the same folder by their source-control file names.
 */
public class ProjectPublisher extends Job {
	private PublishAction action;
	private ArrayList<IEditableNode> nodes;
	private Project project;

	public ProjectPublisher(PublishAction action, ArrayList<IEditableNode> nodes, Project project, boolean all) {
		super("Publishing");
		this.action = action;
		// With all set, the nodes passed in are ignored and every editable node of the project is
		// published.
		this.nodes = all ? project.getEditableNodes() : nodes;
		this.project = project;
	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			IProject ip = project.getWorkspaceProject();
			// Looked up by the name from settings; the workspace returns a handle whether or not
			// that project exists.
			IProject sccs = ResourcesPlugin.getWorkspace().getRoot().getProject(project.getSettings().getSCCSProject());
			int count = 0;
			for (IEditableNode n : nodes) {
				IFile f = n.getEditableFile(ip);
				// Missing files are skipped without error, so three nodes with one absent file
				// report "2 files published".
				if (!f.exists())
					continue;
				// Scripts take the name from their code, with ".js"; other nodes convert their
				// workspace file name.
				String name = n instanceof ScriptNode ? ((ScriptNode) n).getScript().getSCCSFileName() : FileUtil.toSrcControlName(f.getName());
				// The target folder has the same project-relative path in the source-control
				// project as the source file's folder.
				FileUtil.saveFile(sccs.getFolder(f.getParent().getProjectRelativePath()).getFile(name), f.getContents(), monitor);
				count++;
			}
			String msg = count + " files published to " + sccs.getName();
			// The job runs off the UI thread, so the message is queued on the display thread.
			Display.getDefault().asyncExec(() -> action.getProjectView().showMessage(msg));
			return Status.OK_STATUS;
		} catch (Exception e) {
			Console.error(e);
			return new Status(IStatus.ERROR, "cyderix", "Could not publish: " + e.getMessage(), e);
		}
	}
}
