/*
 * Copies the first selected node's tree text, from ANode.getTreeText called with 0, to the
 * clipboard through CopyFieldName.copy. Any failure, such as an empty selection, is only logged to
 * the console.
 */
package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Copies the selected node's subtree as indented text.
 */
public class CopyStructure extends Action {

	ProjectView projectView;

	public CopyStructure(ProjectView projectView) {
		super("Copy Structure");
		this.projectView = projectView;
		setToolTipText("Copy Structure");
		setImageDescriptor(Activator.getImageDescriptor("icons/page.png"));
	}

	public void run() {
		try {
			CopyFieldName.copy(((ANode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement()).getTreeText(0));
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
