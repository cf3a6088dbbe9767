package cyderix.remote;

import java.util.ArrayList;

/**
 * A node of the expression builder's field tree: a folder is an ASI subgroup or table, its children
 * are the fields.
 */
public class Table {
	private long objectId;
	private boolean folder;
	private String label;
	private String variableKey;
	private String widgetId;
	private ArrayList<Table> children = new ArrayList<Table>();

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public ArrayList<Table> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<Table> children) {
		this.children = children;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getVariableKey() {
		return variableKey;
	}

	public void setVariableKey(String variableKey) {
		this.variableKey = variableKey;
	}

	public String getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}
}
