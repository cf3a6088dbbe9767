package cyderix.views;

import cyderix.api.tree.ExpressionNode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.remote.Expression;
import cyderix.remote.Script;
import cyderix.views.console.Console;
import cyderix.views.selection.EditorChangeListnener;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Keeps the project view in step with the editors: an editor of a script's or expression's file refreshes its
 * node when it changes, and a part activation rebuilds the tree when the view asked for it.
 */
public class CyderixPartListeners implements IPartListener2 {

	private ProjectView view(IWorkbenchPartReference ref) {
		IWorkbenchPart v = ref.getPage().findView(ProjectView.ID);
		return v instanceof ProjectView ? (ProjectView) v : null;
	}

	@Override
	public void partOpened(IWorkbenchPartReference ref) {
		ProjectView v = view(ref);
		if (v != null && v.hasProject())
			attach(v, ref.getPart(false));
	}

	@Override
	public void partActivated(IWorkbenchPartReference ref) {
		ProjectView v = view(ref);
		if (v != null)
			v.refreshIfNeeded();
	}

	/** Adds an EditorChangeListnener to an editor of a node's file. */
	static void attach(ProjectView v, IWorkbenchPart part) {
		if (!(part instanceof IEditorPart) || !(((IEditorPart) part).getEditorInput() instanceof IFileEditorInput))
			return;
		try {
			IFile f = ((IFileEditorInput) ((IEditorPart) part).getEditorInput()).getFile();
			Project p = v.getProject();
			String name = f.getName().replaceFirst("\\.js$", "");
			String folder = f.getParent().getName();
			IEditableNode node = null;
			if (folder.equals("SCRIPTS")) {
				Script s = p.getScripts().getByFilename(name);
				node = s == null ? null : new ScriptNode(p, s);
			} else if (folder.equals("EXPRESSIONS")) {
				Expression e = p.getExpressions().getByFilename(name);
				node = e == null ? null : new ExpressionNode(p, e);
			}
			if (node != null && f.getProject().equals(p.getWorkspaceProject()))
				part.addPropertyListener(new EditorChangeListnener(v, node));
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
