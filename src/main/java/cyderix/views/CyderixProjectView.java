package cyderix.views;

import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * A view showing a Cyderix project tree, as the actions see it.
 */
public interface CyderixProjectView {

	Project getProject() throws Exception;

	void showMessage(String message);

	void showError(String message);

	TreeViewer getViewer();

	void refresh(Project project);

	void refreshIfNeeded();

	void onActionComplete(Action action, IEditableNode node);
}
