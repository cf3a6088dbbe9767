/*
 * Prompts for a script's code and label, prefilled from the constructor. After OK, getScriptCode()
 * and getScriptLabel() return the trimmed entries. Before OK, or after Cancel, those getters
 * return the constructor values.
 */
package cyderix.views.forms;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the code and label of a new script. A title set before open() is shown once the dialog is created.
 */
public class FrmNewScript extends TitleAreaDialog {
	private String code, label, title;
	private Text txtCode, txtLabel;

	public FrmNewScript(Shell parentShell, String code, String label) {
		super(parentShell);
		this.code = code;
		this.label = label;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		super.setTitle(title);
	}

	@Override
	public void create() {
		super.create();
		setTitle(title);
		setMessage("Enter the code and the label of the script");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(2, false));
		// The & in each label marks its mnemonic character.
		txtCode = createText(container, "Script &Code:", code);
		txtLabel = createText(container, "Script &Label:", label);
		return area;
	}

	private Text createText(Composite container, String label, String value) {
		new Label(container, SWT.NONE).setText(label);
		Text t = new Text(container, SWT.BORDER);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// SWT's Text.setText rejects null, so the constructor's code and label must be non-null.
		t.setText(value);
		return t;
	}

	@Override
	protected void okPressed() {
		// The values are read here while the widgets still exist, because super.okPressed() closes
		// the dialog and disposes them.
		code = txtCode.getText().trim();
		label = txtLabel.getText().trim();
		super.okPressed();
	}

	public String getScriptCode() {
		return code;
	}

	public String getScriptLabel() {
		return label;
	}
}
