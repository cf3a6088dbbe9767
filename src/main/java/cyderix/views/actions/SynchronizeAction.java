package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.api.tree.ExpressionNode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.api.tree.SyncRoot;
import cyderix.api.tree.SyncRoot.SyncStatus;
import cyderix.api.util.FileUtil;
import cyderix.remote.Connector;
import cyderix.remote.Expression;
import cyderix.remote.Script;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;

/**
 * Compares the local file of each script and expression with its text on the server, and shows them in the view
 * grouped by status.
 */
public class SynchronizeAction extends Action {

	private ProjectView projectView;

	public SynchronizeAction(ProjectView projectView) {
		super("Synchronize");
		this.projectView = projectView;
		setToolTipText("Compare the local files with the server");
		setImageDescriptor(Activator.getImageDescriptor("icons/compare.png"));
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			Connector c = p.getConnector();
			ArrayList<IEditableNode> nodes = new ArrayList<IEditableNode>();
			for (Script s : p.getScripts())
				nodes.add(new ScriptNode(p, s));
			for (Expression e : p.getExpressions())
				nodes.add(new ExpressionNode(p, e));
			SyncRoot root = new SyncRoot(p, projectView.viewer);
			for (IEditableNode n : nodes) {
				IFile f = n.getEditableFile(p.getWorkspaceProject());
				if (f.exists()) {
					String server = n instanceof ScriptNode ? c.getScriptData(((ScriptNode) n).getScript().getCode())
							: c.getExpression(((ExpressionNode) n).getExpression().getName()).getScriptText();
					try (InputStream in = f.getContents(true)) {
						boolean same = new String(in.readAllBytes(), FileUtil.getCharset()).equals(server);
						root.add((ANode) n, same ? SyncStatus.same : SyncStatus.changed);
					}
				}
			}
			projectView.setTreeRoot(root);
			projectView.viewer.refresh(true);
		} catch (Exception e) {
			Console.error(e);
			projectView.showError(e.getMessage());
		}
	}
}
