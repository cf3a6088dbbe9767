/*
 * Puts the first selected node's name on the system clipboard. In qualified mode a field's name is
 * prefixed with its parent's name and a dot; every other node keeps its plain name. The static
 * copy helper is shared with CopyStructure and GenerateRecordScript.
 */
package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.api.tree.FieldNode;
import cyderix.views.ProjectView;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Copies the selected node's name; qualified, a field's name is prefixed with its table's ("GENERAL.Area").
 */
public class CopyFieldName extends Action {

	ProjectView projectView;
	/**
	 * Fixed at construction; it chooses the label and whether field names get the parent prefix.
	 */
	boolean qualified;

	public CopyFieldName(ProjectView projectView, boolean qualified) {
		super(qualified ? "Copy Qualified Name" : "Copy Name");
		this.projectView = projectView;
		this.qualified = qualified;
		setToolTipText(getText());
		setImageDescriptor(Activator.getImageDescriptor("icons/properties.gif"));
	}

	public void run() {
		ANode n = (ANode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
		// The prefix applies only to FieldNode instances, whatever the mode.
		copy(qualified && n instanceof FieldNode ? n.getParent().getName() + "." + n.getName() : n.getName());
	}

	/**
	 * Creates a clipboard for this one call, puts the text on it as plain text, then disposes it.
	 */
	static void copy(String text) {
		Clipboard c = new Clipboard(Display.getDefault());
		c.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		c.dispose();
	}
}
