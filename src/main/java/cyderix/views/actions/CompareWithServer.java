/*
 * Opens the workbench compare editor on the first selected editable node. The left side is its
 * local file, which can be edited and is written back on save; the right side is read-only text
 * from other(). By default other() fetches the server's current text through the project's
 * connector. Subclasses override it to compare against local history, an SCCS copy or another
 * project, and reuse run unchanged. Failures are only logged to the console.
 */
package cyderix.views.actions;

import cyderix.api.tree.ExpressionNode;
import cyderix.api.tree.IEditableNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.api.util.FileUtil;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

/**
 * Opens Eclipse's compare editor on the selected node's local file (left, editable, saved back to the file) and the
 * server's text of it (right). The other Compare actions give another right side.
 */
public class CompareWithServer extends Action {

	/** A text as one side of a comparison. */
	static class Text implements ITypedElement, IStreamContentAccessor {
		private String name, text;

		Text(String name, String text) {
			this.name = name;
			this.text = text;
		}

		public String getName() {
			return name;
		}

		public Image getImage() {
			return null;
		}

		/**
		 * The type key the compare framework uses to choose a content viewer for this side.
		 */
		public String getType() {
			return "js";
		}

		/**
		 * Encodes with FileUtil's charset, the one used for local files, and builds a new stream
		 * on every call.
		 */
		public InputStream getContents() {
			return new ByteArrayInputStream(text.getBytes(FileUtil.getCharset()));
		}
	}

	protected ProjectView projectView;

	public CompareWithServer(ProjectView projectView) {
		this(projectView, "Server", "icons/compare.png");
	}

	/**
	 * The label is the action text and the right side's label; the tooltip is "Compare with " plus
	 * the label, and run also uses the tooltip in the editor title.
	 */
	CompareWithServer(ProjectView projectView, String with, String icon) {
		super(with);
		this.projectView = projectView;
		setToolTipText("Compare with " + with);
		setImageDescriptor(Activator.getImageDescriptor(icon));
	}

	/** What the local file is compared with. */
	ITypedElement other(Project p, IEditableNode n, IFile local) throws Exception {
		// The right side is named after this action's text.
		return new Text(getText(), serverText(p, n));
	}

	/** The server's text of a script or expression. */
	static String serverText(Project p, IEditableNode n) throws IOException {
		// Scripts are fetched by code and expressions by name; any node that is not a script is
		// taken to be an expression.
		if (n instanceof ScriptNode)
			return p.getConnector().getScriptData(((ScriptNode) n).getScript().getCode());
		return p.getConnector().getExpression(((ExpressionNode) n).getName()).getScriptText();
	}

	public void run() {
		try {
			// Only the first selected element is compared; if it is not editable, nothing happens.
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			if (obj instanceof IEditableNode) {
				Project p = projectView.getProject();
				IFile f = ((IEditableNode) obj).getEditableFile(p.getWorkspaceProject());
				ResourceNode left = new ResourceNode(f);
				ITypedElement right = other(p, (IEditableNode) obj, f);
				CompareConfiguration cc = new CompareConfiguration();
				cc.setLeftLabel("Local " + f.getName());
				cc.setRightLabel(getText());
				// Edits are possible only on the local side.
				cc.setRightEditable(false);
				CompareEditorInput in = new CompareEditorInput(cc) {
					@Override
					protected Object prepareInput(IProgressMonitor pm) {
						return new DiffNode(left, right);
					}

					@Override
					public void saveChanges(IProgressMonitor pm) throws CoreException {
						super.saveChanges(pm);
						// The compare editor keeps edits in the left node's buffer. Writing that
						// buffer to the file with force and keepHistory set saves it even when the
						// resource is out of sync, and adds a local-history state.
						f.setContents(left.getContents(), true, true, pm);
					}
				};
				in.setTitle(getToolTipText() + ": " + obj);
				CompareUI.openCompareEditor(in);
			}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
