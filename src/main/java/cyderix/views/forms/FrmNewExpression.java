package cyderix.views.forms;

import cyderix.remote.ExecuteField;
import cyderix.remote.Table;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

public class FrmNewExpression extends TitleAreaDialog {
	// SKELETON
	public FrmNewExpression(Shell parentShell, String asiGroup, int viewID, String tableName, ExecuteField event, Table table) {
		super(parentShell);
	}
}
