/*
 * Opens the properties dialog of the first selected tree node. Only ANode elements are handled.
 * Each node supplies its own dialog or none, and when a dialog exists the node's refresh is called
 * after open returns, whatever the user chose. Exceptions go to the console.
 */
package cyderix.views.actions;

import cyderix.api.tree.ANode;
import cyderix.views.CyderixProjectView;
import cyderix.views.console.Console;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PropertiesAction extends Action {

	private CyderixProjectView	projectView;

	public PropertiesAction(CyderixProjectView projectView) {
		this.projectView = projectView;
		setText("Properties");
		setToolTipText("Properties");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/properties.gif"));
	}

	public void run() {

		try {
			ISelection selection = projectView.getViewer().getSelection();
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof ANode) {
				ANode anode = (ANode) obj;
				TitleAreaDialog dialog = anode.getDialog();
				if (dialog != null) {
					// A JFace Dialog blocks on open by default, so refresh runs after the user
					// closes it and sees any changes made there.
					dialog.open();
					anode.refresh();
				}
			}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
