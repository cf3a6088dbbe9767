/*
 * Collects an .xls file, sheet names, a flow style, a workflow name and an override flag for a
 * workflow import. Choosing a file reads the workbook and fills both sheet combos with its sheet
 * names. On OK the inputs are checked in turn, and the chosen sheets are parsed with XLSAPI
 * against the fixed header lists and serialized to JSON with Gson. The JSON is prepended as
 * JavaScript variables to the connector's ImportWorkflow.js text and run through the project's
 * connector. The returned JSON's SUCCESS flag decides whether the dialog closes. One specific
 * duplicate error prompts the user and retries with override set.
 */
package cyderix.views.forms;

import cyderix.api.tree.Project;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.remote.Connector;
import cyderix.remote.RecordType;
import cyderix.views.console.Console;
import cyderix.wizards.xls.OnMouseClick;
import cyderix.wizards.xls.main.DataTable;
import cyderix.wizards.xls.main.XLSAPI;

import com.cyderix.Activator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FrmImportWorkflow extends TitleAreaDialog {

	/**
	 * Used only in okPressed, to get the connector that fetches and runs the import script.
	 */
	private Project project;
	private Text filepath;
	private Text txt_workflowName;
	/**
	 * May be null. It is used only to prefill the workflow name as "WF_" plus its category.
	 */
	private RecordType recordType;
	private Combo cmbWorkflowSheetName;
	private Combo cmbDepartmentSheetName;
	private Button chk_override;
	private Combo cmbFlowStyle;


	/**
	 * These are pipe-separated header lists, split in okPressed with Pattern.quote because a bare
	 * "|" is regex alternation. The workflow list gives 8 entries, from "Step" to "Application /
	 * Record Status (English)". The department list gives 10, from "ID" to "Subgroup".
	 */
	private static final String workflowpattern = "Step|Task (Time)|Task (English)|Task (Arabic)|Status (English)|Status (Arabic)|Flow Control|Application / Record Status (English)";
	private static final String departmentpattern = "ID|Name(English)|Name(Arabic)|Agency|Bureau|Division|Section|Group|Office|Subgroup";

	public FrmImportWorkflow(Shell parentShell, Project p, RecordType t) {
		super(parentShell);
		this.project = p;
		recordType = t;
	}

	public void create() {
		super.create();
		setTitle("Cyderix Workflow Import");
		setMessage(
				"This wizard will help you to create workflow definition from an Excel(xls) file",
				IMessageProvider.INFORMATION);
		// SWT images hold native resources that garbage collection does not free, so the image is
		// disposed together with the shell.
		Image title = Activator.getImageDescriptor("icons/workflow64.png").createImage();
		setTitleImage(title);
		getShell().addDisposeListener(e -> title.dispose());

	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		
		// The listener uses the combos assigned further down. This works because it runs only on a
		// click, after createDialogArea has finished.
		filepath = createTriggerControl(container, "Excel File Location", "...", new OnMouseClick() {
			public void mouseDown(MouseEvent event) {
				try {
					FileDialog dlg = new FileDialog(Display.getCurrent()
							.getShells()[0]);

					dlg.setOverwrite(true);
					dlg.setFilterExtensions(new String[]{"*.xls"});
					String file = dlg.open();

					if (file != null) {
						filepath.setText(file);
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							POIFSFileSystem fs = new POIFSFileSystem(fis);
							HSSFWorkbook wb = new HSSFWorkbook(fs);
							// The combos are cleared first, so picking another file replaces the
							// sheet list instead of appending to it.
							cmbWorkflowSheetName.removeAll();
							cmbDepartmentSheetName.removeAll();
							for (int i = 0; i < wb.getNumberOfSheets(); i++) {
								String sheetName = wb.getSheetAt(i)
										.getSheetName();
								cmbWorkflowSheetName.add(sheetName);
								cmbDepartmentSheetName.add(sheetName);
								// The names are compared case-insensitively. A sheet named
								// "Workflow" or "DEPARTMENTS" is preselected in its combo, and
								// with no such sheet no entry is chosen.
								if(sheetName.equalsIgnoreCase("workflow")){
									cmbWorkflowSheetName.setText(sheetName);
								}
								if(sheetName.equalsIgnoreCase("departments")){
									cmbDepartmentSheetName.setText(sheetName);
								}
							}
						} finally {
							if (fis != null) {
								fis.close();
							}
						}
					}
				} catch (Exception e) {
					setMessage(e.getMessage(), IMessageProvider.ERROR);
				}
			}
		});

		// Both sheet combos start empty and are filled only after a file is picked.
		cmbDepartmentSheetName = createCombo(container, "Departments Sheet", new String[0], SWT.READ_ONLY, null);
		cmbWorkflowSheetName = createCombo(container, "Workflow Sheet", new String[0], SWT.READ_ONLY, null);
		// "straight" is the default and is sent to the script as an empty string. See okPressed.
		cmbFlowStyle = createCombo(container, "Flow Style", new String[] {"straight","horizontal","vertical"}, SWT.READ_ONLY, "straight");

		String name = "";
		
		if(recordType != null){
			name = "WF_" + recordType.getCategory();
		}
		
		txt_workflowName = createInfo(container, "Workflow Name", name);
		chk_override = createCheckbox(container, "Override if Exist?", false);

		return area;
	}

	private Text createInfo(Composite container, String label, String value) {
		return createInfo(container, label, value, SWT.BORDER);
	}

	private Text createInfo(Composite container, String label, String value,
			int style) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;

		Text t = new Text(container, style);

		if (value != null) {
			t.setText(value);
		}

		t.setLayoutData(data);
		return t;

	}

	/**
	 * The label takes the parent's first column. A nested two-column composite holding the text
	 * and the button takes the second.
	 */
	protected Text createTriggerControl(Composite parent, String label,
			String btnLabel, MouseListener listener) {

		Label l = new Label(parent, SWT.NONE);
		l.setText(label);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		container.setLayoutData(data);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;

		Text control = new Text(container, SWT.BORDER);
		control.setLayoutData(data);
		// The text stores its label as data, and the button stores both labels under "btnlabel"
		// and "txtlabel", so listeners can read them from the event source.
		control.setData(label);

		Button btn = new Button(container, SWT.PUSH);
		btn.setText(btnLabel);

		GridData btndata = new GridData();
		btndata.grabExcessHorizontalSpace = false;
		btndata.horizontalAlignment = GridData.FILL;
		btn.setLayoutData(btndata);

		btn.addMouseListener(listener);

		btn.setData("btnlabel", btnLabel);
		btn.setData("txtlabel", label);

		return control;

	}

	protected Point getInitialSize() {
		return new Point(700, 400);
	}
	
	private Combo createCombo(Composite container, String label,
			String[] values, int style,String selectedvalue) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;

		// DROP_DOWN is always added. With READ_ONLY the user can pick only from the listed items,
		// and setText selects a matching item.
		Combo t = new Combo(container, SWT.DROP_DOWN | style);
		for (String v : values) {
			t.add(v);
		}
		if(selectedvalue != null){
			t.setText(selectedvalue);
		}
		t.setLayoutData(data);
		return t;

	}
	
	protected boolean isResizable() {
		return false;
	}
	
	private Button createCheckbox(Composite container, String label,boolean value) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		Button b = new Button(container, SWT.CHECK);
		b.setText("");
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		b.setLayoutData(data);
		b.setSelection(value);
		return b;
	}
	
	@Override
	protected void okPressed() {
		// The checks run in a fixed order: empty path, missing file, extension, workflow sheet,
		// then name. Each failure throws an Exception whose message the catch block shows in the
		// title area.
		String file;
		try {
			file = filepath.getText();
			if(file.isEmpty()){
				throw new Exception("Please select an xls file");
			}else{
				File f = new File(filepath.getText());
				if(!f.exists()){
					throw new Exception("File " + f.toString() + " does not exists");
				}else if(!f.getName().toLowerCase().endsWith(".xls")){
					throw new Exception("Please choose a valid Excel file");
				}else{
					// Only the workflow sheet is required. The department sheet is optional.
					if(cmbWorkflowSheetName.getText().isEmpty()){
						throw new Exception("Please select a sheet Name");
					}else if(txt_workflowName.getText().isEmpty()){
						throw new Exception("Please specify a workflow name");
					}else{
						String[] arr = workflowpattern.split(Pattern.quote("|"));
						List<String> wfpattern = Arrays.asList(arr);
						arr = departmentpattern.split(Pattern.quote("|"));
						List<String> deppattern = Arrays.asList(arr);
						DataTable table = XLSAPI.parse(f, cmbWorkflowSheetName.getText(), wfpattern);
						if(table.isEmpty()){
							throw new Exception("Sheet is empty");
						}else{
							// With no department sheet, depts stays "[]", so the script still gets
							// an array literal.
							String depts = "[]";
							if(!cmbDepartmentSheetName.getText().isEmpty()){
								DataTable departments = XLSAPI.parse(f, cmbDepartmentSheetName.getText(), deppattern);
								depts = new Gson().toJson(departments);
							}
							String flowStyle = cmbFlowStyle.getText();
							// For example, "horizontal" is passed through unchanged, while
							// "straight" becomes ''.
							if(flowStyle.equals("straight")){
								flowStyle = "";
							}
							Connector c = project.getConnector();
							String conf = new Gson().toJson(table);
							String js = c.getResourceText("ImportWorkflow.js");
							// The header looks like "var conf=[...];\nvar depts=[];\nvar
							// name='WF_X';\nvar flowStyle='';\nvar override=false;\n", followed by
							// the script text. The name is JavaScript-escaped because it sits
							// inside single quotes.
							String header = "var conf=" + conf + ";\n";
							header += "var depts="+ depts + ";\n";
							header += "var name='" +  StringEscapeUtils.escapeJavaScript(txt_workflowName.getText()) + "';\n";
							header += "var flowStyle='" + flowStyle + "';\n";
							header += "var override=" + chk_override.getSelection() + ";\n";
							String data = project.getConnector().execScript(header + js, true);
							// The reply must be a JSON object with a boolean SUCCESS. When SUCCESS
							// is false, its ERROR string becomes the message the catch block
							// handles.
							JsonObject result = (new JsonParser()).parse(data).getAsJsonObject();
							if(!result.get("SUCCESS").getAsBoolean()){
								throw new Exception(result.get("ERROR").getAsString());
							}else{
								Console.info("Workflow " + txt_workflowName.getText() + " imported Successfully");
								NotifierDialog.notify("Cyderix",
										"Workflow " + txt_workflowName.getText() + " imported Successfully",
										NotificationType.SUCCESS);
								super.okPressed();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Only an exact match of this message triggers the prompt. On "yes" the checkbox is
			// ticked and okPressed runs again from the start, reparsing the file. On "no" the
			// dialog stays open without a new message.
			if(e.getMessage() != null && e.getMessage().equals("V610001:WORKFLOW_DUPLICATE")
					){
					boolean override = MessageDialog.openQuestion(getShell(), "Attention", "Workflow  \""+txt_workflowName.getText()+"\" is already defined! \nDo you want to override it anyway?");
					if(override){
						chk_override.setSelection(true);
						okPressed();
					}
			}else{
				// Any other error is logged to Console and shown in the title area, and the dialog
				// stays open.
				Console.error(e);
				setMessage(e.getMessage(), IMessageProvider.ERROR);
			}
		}
	}

}
