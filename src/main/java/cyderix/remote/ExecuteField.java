package cyderix.remote;

import cyderix.api.tree.FieldNode;
import cyderix.api.tree.FormEventNode;

/**
 * The trigger of an expression: a field change, or an event of the ASI form (view -1) or of an ASIT
 * table (view -2).
 */
public class ExecuteField {
	private String name;
	private String tableName;
	private int viewID;
	private String event;

	private ExecuteField(String name, String tableName, int viewID, String event) {
		this.name = name;
		this.tableName = tableName;
		this.viewID = viewID;
		this.event = event;
	}

	public static ExecuteField buildFromField(FieldNode field, int viewID) {
		return new ExecuteField(field.getName(), field.getParent().getName(), viewID, "onChange");
	}

	public static ExecuteField buildFromForm(FormEventNode form, int viewID) {
		String table = viewID == -2 ? form.getParent().getParent().getName() : "";
		return new ExecuteField(form.getName(), table, viewID, form.getName());
	}
}
