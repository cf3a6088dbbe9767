/*
 * Shows one log row in read-only fields, with the row's level and message as the title. Previous
 * and Next buttons step through the DataSet the row came from. navigate rewrites the same text
 * fields and title in place, so the fields created in createDialogArea must exist before any
 * button is clicked. The index field keeps the position between clicks.
 */
package cyderix.views.forms;

import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FrmLogDetails extends TitleAreaDialog {

	/**
	 * Holds the row on display. navigate replaces it each time it moves.
	 */
	private Row row;
	private DataSet data;
	private Text txt_source;
	private Text txt_line;
	private Text txt_time;
	private Text txt_thread;
	private Text txt_details;

	public FrmLogDetails(Shell parentShell, Row row, DataSet data) {
		super(parentShell);
		this.row = row;
		this.data = data;
	}

	public void create() {
		super.create();
		setTitle(row.get("LEVEL") + ":" + row.get("MESSAGE"));
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);

		txt_source = createInfo(container, "SOURCE", row.get("SOURCE"));
		txt_line = createInfo(container, "LINE", row.get("LINE"));
		txt_time = createInfo(container, "TIME", row.get("TIME"));
		txt_thread = createInfo(container, "THREAD", row.get("THREAD"));
		// The message and details are joined by a newline. A null part shows as the text "null"
		// through string concatenation.
		txt_details = createInfo(container, "DETAILS", row.get("MESSAGE")
				+ "\n" + row.get("DETAILS"), true);

		return area;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Composite buttonBar = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		buttonBar.setLayout(layout);

		GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = false;

		buttonBar.setLayoutData(data);
		buttonBar.setFont(parent.getFont());

		createButton(buttonBar, "Previous", SWT.PUSH);
		createButton(buttonBar, "Next", SWT.PUSH);
		Control buttonControl = super.createButtonBar(buttonBar);
		buttonControl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true,
				false));

		return buttonBar;
	}

	/**
	 * This overload takes (Composite, String, int) and differs from the JFace createButton
	 * signature. Navigation runs on mouse-down only, so keyboard activation of these buttons does
	 * not move.
	 */
	protected Button createButton(Composite container, String label, int style) {
		Button t = new Button(container, style);
		t.setText(label);
		t.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent event) {
			}

			public void mouseDown(MouseEvent e) {
				Button btn = (Button) e.getSource();
				// The button label picks the direction: "Previous" moves one way, and any other
				// label takes the Next path.
				navigate(btn.getText());
			}

			public void mouseDoubleClick(MouseEvent event) {
			}
		});
		return t;
	}

	/**
	 * -1 means the position has not been found yet. Once navigate sets it, the value is kept
	 * across clicks.
	 */
	int index = -1;

	/**
	 * The starting position is found once, from the first data row whose LINE matches the current
	 * row, and it falls back to 0. LINE must parse as an int, or a NumberFormatException is
	 * thrown. "Previous" moves to a higher index and "Next" to a lower one. At either end the
	 * index and the shown row do not change.
	 */
	private void navigate(String type) {
		int line = Integer.parseInt(row.get("LINE"));
		if (index == -1) {
			for (int i=0;i<data.size();i++) {
				Row r = data.get(i);
				int rline = Integer.parseInt(r.get("LINE"));
				if (rline == line) {
					index = i;
					break;
				}
			}
		}
		if (index == -1) {
			index = 0;
		}
		if (type.equals("Previous")) {
			if (index + 1 < data.size()) {
				row = data.get(++index);
			}
		} else {
			if (index > 0) {
				row = data.get(--index);
			}
		}
		// The fields are rewritten even at either end, where they keep the same values.
		txt_source.setText(row.get("SOURCE"));
		txt_line.setText(row.get("LINE"));
		txt_time.setText(row.get("TIME"));
		txt_thread.setText(row.get("THREAD"));
		txt_details.setText(row.get("MESSAGE") + "\n" + row.get("DETAILS"));
		setTitle(row.get("LEVEL") + ":" + row.get("MESSAGE"));

	}

	private Text createInfo(Composite container, String label, String value) {
		return createInfo(container, label, value, false);
	}

	private Text createInfo(Composite container, String label, String value,
			boolean multi) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;

		// Every field is read-only. The multi-line style adds both scroll bars and fills the
		// leftover height.
		int style = SWT.BORDER | SWT.READ_ONLY;
		if (multi) {
			style = style | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
			data.grabExcessVerticalSpace = true;
			data.verticalAlignment = GridData.FILL;

		}
		Text t = new Text(container, style);

		if (value != null) {
			t.setText(value);
		}
		t.setLayoutData(data);
		return t;

	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	protected Point getInitialSize() {
		return new Point(800, 600);
	}

}
