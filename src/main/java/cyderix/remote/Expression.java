/*
 * Carries the fields of one expression as strings, plus the JSON array of its triggers, and turns
 * them into form parameters for deleting or saving it on the server.
 */
package cyderix.remote;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * An expression of the expression builder, Gson-mapped from what readExpression.js prints. The
 * String values are never null, because the connectors send them as request parameters.
 */
public class Expression {
	/**
	 * A field absent from the JSON keeps its "" default, because Gson fills fields after the
	 * implicit no-argument constructor has run.
	 */
	private String name = "";
	private String expressionResid = "";
	private String asiGroupCode = "";
	private String viewId = "";
	private String executeIn = "";
	private String viewKey1 = "";
	private String recStatus = "";
	private String behavior = "";
	private String editMode = "";
	private String executeOrder = "";
	private String scriptText = "";
	private JsonArray executeFields = new JsonArray();
	/**
	 * These two have no default and may be null, and getPostParams does not send them.
	 */
	private String createdBy;
	private String creationDate;
	private boolean enabled;

	/**
	 * Only the name identifies the expression for deletion.
	 */
	public ArrayList<NameValuePair> getDeleteParams() {
		ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
		ret.add(new BasicNameValuePair("expressionName", name));
		return ret;
	}

	/** The values saveExpression.js takes, as form parameters. */
	public ArrayList<NameValuePair> getPostParams(boolean test, boolean create) {
		// Starts from the delete parameters, so the name is always the first pair.
		ArrayList<NameValuePair> ret = getDeleteParams();
		// The array alternates key and value, and the loop steps by two, so each key must keep its
		// value right after it. For test=true and create=false, the second and third pairs are
		// TEST=true and CREATE=false.
		String[] v = { "TEST", test + "", "CREATE", create + "", "expressionResid", expressionResid, "asiGroupCode", asiGroupCode,
				"viewId", viewId, "executeIn", executeIn, "viewKey1", viewKey1, "recStatus", recStatus, "behavior", behavior,
				"editMode", editMode, "executeOrder", executeOrder, "ExpScriptText", scriptText,
				"executeFields", new Gson().toJson(executeFields) };
		for (int i = 0; i < v.length; i += 2)
			ret.add(new BasicNameValuePair(v[i], v[i + 1]));
		return ret;
	}

	/** The execute order as a number, for sorting; 0 when it is not one. */
	public Integer getOrder() {
		try {
			// Surrounding spaces are ignored, so " 7 " gives 7, while "", "7a" and values beyond
			// the int range give 0.
			return Integer.valueOf(executeOrder.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpressionResid() {
		return expressionResid;
	}

	public String getAsiGroupCode() {
		return asiGroupCode;
	}

	public String getViewId() {
		return viewId;
	}

	public String getExecuteIn() {
		return executeIn;
	}

	public String getViewKey1() {
		return viewKey1;
	}

	public String getRecStatus() {
		return recStatus;
	}

	public String getBehavior() {
		return behavior;
	}

	public String getEditMode() {
		return editMode;
	}

	public void setEditMode(String editMode) {
		this.editMode = editMode;
	}

	public String getExecuteOrder() {
		return executeOrder;
	}

	public String getScriptText() {
		return scriptText;
	}

	public void setScriptText(String scriptText) {
		this.scriptText = scriptText;
	}

	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}

	public JsonArray getExecuteFields() {
		return executeFields;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
