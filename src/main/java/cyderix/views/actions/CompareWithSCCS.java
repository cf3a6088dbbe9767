/*
 * Supplies the SCCS copy of a node's file as the right side of the compare editor opened by
 * CompareWithServer.run.
 */
package cyderix.views.actions;

import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.views.ProjectView;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Compares the local file with its copy in the SCCS project of the settings.
 */
public class CompareWithSCCS extends CompareWithServer {

	public CompareWithSCCS(ProjectView projectView) {
		super(projectView, "SCCS", "icons/sccs.png");
	}

	@Override
	ITypedElement other(Project p, IEditableNode n, IFile local) throws Exception {
		// A script has its own SCCS file; any other node resolves its editable path inside the
		// workspace project named by the settings' SCCS project.
		IFile f = n instanceof ScriptNode ? ((ScriptNode) n).getSCCSFile()
				: n.getEditableFile(ResourcesPlugin.getWorkspace().getRoot().getProject(p.getSettings().getSCCSProject()));
		// A null or missing copy ends the comparison before any editor opens, and the failure is
		// only logged.
		if (f == null || !f.exists())
			throw new Exception("No SCCS copy of " + n);
		return new ResourceNode(f);
	}
}
