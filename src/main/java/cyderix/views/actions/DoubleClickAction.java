/*
 * Handles a double-click on the first selected node. Editable nodes and unit tests open in an
 * editor: a unit test from JUNIT/<name> in the workspace project, an editable node from its local
 * file. If that local file does not exist, it is fetched with GetLatest.download first. Any other
 * node that has a dialog opens it through PropertiesAction; the rest do nothing.
 */
package cyderix.views.actions;

import cyderix.api.junit.Junit;
import cyderix.api.tree.ANode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;
import cyderix.views.selection.EditorChangeListnener;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens the double-clicked node: a script's or expression's local file (downloaded when missing) or a unit test in
 * an editor, else the node's dialog.
 */
public class DoubleClickAction extends Action {

	private ProjectView projectView;

	public DoubleClickAction(ProjectView projectView) {
		super("Open");
		this.projectView = projectView;
	}

	public void run() {
		try {
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			IFile f = null;
			if (obj instanceof IEditableNode || obj instanceof Junit) {
				Project p = projectView.getProject();
				if (obj instanceof Junit)
					f = p.getWorkspaceProject().getFile("JUNIT/" + obj);
				else {
					f = ((IEditableNode) obj).getEditableFile(p.getWorkspaceProject());
					if (!f.exists())
						f = GetLatest.download(p, (IEditableNode) obj);
				}
				IEditorPart ed = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), f);
				// Only editable nodes get an EditorChangeListnener tied to this view and node;
				// unit-test editors get none.
				if (obj instanceof IEditableNode)
					ed.addPropertyListener(new EditorChangeListnener(projectView, (IEditableNode) obj));
			} else if (obj instanceof ANode && ((ANode) obj).getDialog() != null)
				new PropertiesAction(projectView).run();
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
