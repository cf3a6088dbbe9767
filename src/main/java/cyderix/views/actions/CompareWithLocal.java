/*
 * Supplies the file's newest local-history state as the right side of the compare editor opened by
 * CompareWithServer.run, in place of the server text.
 */
package cyderix.views.actions;

import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.views.ProjectView;

import org.eclipse.compare.HistoryItem;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;

/**
 * Compares the local file with its latest state in Eclipse's local history.
 */
public class CompareWithLocal extends CompareWithServer {

	public CompareWithLocal(ProjectView projectView) {
		super(projectView, "Local History", "icons/compare.png");
	}

	@Override
	ITypedElement other(Project p, IEditableNode n, IFile local) throws Exception {
		// Eclipse returns the states newest first, so states[0] is the last saved version; saves
		// made from the compare editor also add to this history.
		IFileState[] states = local.getHistory(null);
		// With no history, the exception reaches run's catch and is only logged to the console.
		if (states.length == 0)
			throw new Exception("No local history of " + local.getName());
		return new HistoryItem(new ResourceNode(local), states[0]);
	}
}
