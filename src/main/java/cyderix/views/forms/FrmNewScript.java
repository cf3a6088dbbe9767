package cyderix.views.forms;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

public class FrmNewScript extends TitleAreaDialog {
	// SKELETON
	public FrmNewScript(Shell parentShell, String code, String label) {
		super(parentShell);
	}

	public String getScriptCode() {
		return null;
	}

	public String getScriptLabel() {
		return null;
	}
}
