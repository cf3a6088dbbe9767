/*
 * A TitleAreaDialog that collects a name and script text for a new expression. The field list is
 * filled from the table's children, and double-clicking a field inserts an expression.getValue
 * call at the cursor. On OK the values are assembled as JSON, turned into an Expression with Gson
 * and committed through the current project's Connector. Only on success is the expression added
 * to the project and saved, and the dialog closed.
 */
package cyderix.views.forms;

import cyderix.api.factory.ProjectFactory;
import cyderix.api.tree.Project;
import cyderix.remote.ExecuteField;
import cyderix.remote.Expression;
import cyderix.remote.ExpressionCommitResult;
import cyderix.remote.Table;
import cyderix.remote.project.loader.OverrideOptions;
import cyderix.views.console.Console;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Creates an expression of the ASI group run by the event on the server of the current project. A double-clicked
 * field of the table adds its value to the script.
 */
public class FrmNewExpression extends TitleAreaDialog {
	private String asiGroup;
	/**
	 * -1 means the expression runs on ASI; any other id means ASIT, as set in okPressed.
	 */
	private int viewID;
	private String tableName;
	private ExecuteField event;
	private Table table;
	private Text txtName;
	private Text txtScript;

	public FrmNewExpression(Shell parentShell, String asiGroup, int viewID, String tableName, ExecuteField event, Table table) {
		super(parentShell);
		this.asiGroup = asiGroup;
		this.viewID = viewID;
		this.tableName = tableName;
		this.event = event;
		this.table = table;
	}

	public void create() {
		super.create();
		setTitle("New Expression");
		// tableName must be non-null; an empty name shows only the group.
		setMessage(asiGroup + (tableName.isEmpty() ? "" : " / " + tableName));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText("Name:");
		txtName = new Text(container, SWT.BORDER);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(container, SWT.NONE).setText("Fields:");
		List fields = new List(container, SWT.BORDER | SWT.V_SCROLL);
		fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (Table f : table.getChildren())
			fields.add(f.getVariableKey());
		// SWT.DefaultSelection fires on double-click or Enter, and the list allows a single
		// selection, so the first selected item is the field chosen: Fee Amount inserts
		// expression.getValue("Fee Amount").
		fields.addListener(SWT.DefaultSelection, e -> txtScript.insert("expression.getValue(\"" + fields.getSelection()[0] + "\")"));
		new Label(container, SWT.NONE).setText("Script:");
		// txtScript is created after the listener is added, which is fine because the listener
		// only reads it when the event fires.
		txtScript = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 150;
		txtScript.setLayoutData(gd);
		return area;
	}

	/** Stays open with the server's message when it refuses the expression. */
	@Override
	protected void okPressed() {
		try {
			Project p = ProjectFactory.getCurrentProject();
			JsonObject o = new JsonObject();
			o.addProperty("name", txtName.getText().trim());
			o.addProperty("asiGroupCode", asiGroup);
			// Numbers are sent as strings: viewID 5 becomes "5", with executeIn set to ASIT.
			o.addProperty("viewId", viewID + "");
			o.addProperty("executeIn", viewID == -1 ? "ASI" : "ASIT");
			o.addProperty("viewKey1", tableName);
			o.addProperty("recStatus", "A");
			o.addProperty("scriptText", txtScript.getText());
			JsonArray fields = new JsonArray();
			// The event becomes the only entry of executeFields.
			fields.add(new Gson().toJsonTree(event));
			o.add("executeFields", fields);
			o.addProperty("enabled", true);
			// Building a JsonObject and converting it lets Gson fill the Expression's fields by
			// these property names.
			Expression e = new Gson().fromJson(o, Expression.class);
			ExpressionCommitResult res = p.getConnector().commitExpression(e, false, true);
			if (!res.success) {
				setErrorMessage(res.message);
				return;
			}
			p.getExpressions().add(e);
			// Saved with the same OverrideOptions that RemoveScript uses after deleting an
			// expression.
			p.save(null, new OverrideOptions(false, false, true, false));
			p.refresh();
			super.okPressed();
		} catch (Exception e) {
			Console.error(e);
			// An exception also keeps the dialog open, with its message shown.
			setErrorMessage(e.getMessage());
		}
	}
}
