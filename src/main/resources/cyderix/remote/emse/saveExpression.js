// Checks the expression (name, CREATE against what exists, script syntax) and, unless TEST is true, saves it.
var v = function (n) { return aa.env.getValue(n); };
var name = v("expressionName"), agency = aa.getServiceProviderCode(), res = { success: false, message: "" };
var exists = aa.db.select("select 1 from EXPRESSIONS where SERV_PROV_CODE = ? and EXPRESSION_NAME = ?", [agency, name]).length > 0;
try {
	new Function(v("ExpScriptText"));
	if (name == "")
		res.message = "Expression name is required";
	else if (exists && v("CREATE") == "true")
		res.message = "Expression " + name + " already exists";
	else if (!exists && v("CREATE") != "true")
		res.message = "Expression " + name + " does not exist";
	else
		res.success = true;
} catch (e) {
	res.message = "Script error: " + e.message;
}
if (res.success && v("TEST") == "true") {
	res.message = "Expression is valid";
} else if (res.success) {
	var cols = ["RES_ID", "ASI_GROUP_CODE", "VIEW_ID", "EXECUTE_IN", "VIEW_KEY1", "REC_STATUS", "BEHAVIOR", "EDIT_MODE",
		"EXECUTE_ORDER", "SCRIPT_TEXT", "EXECUTE_FIELDS", "REC_FUL_NAM", "SERV_PROV_CODE", "EXPRESSION_NAME"];
	var p = ["expressionResid", "asiGroupCode", "viewId", "executeIn", "viewKey1", "recStatus", "behavior", "editMode",
		"executeOrder", "ExpScriptText", "executeFields"].map(v).concat([aa.getAuditID(), agency, name]);
	if (exists)
		aa.db.update("update EXPRESSIONS set " + cols.slice(0, 12).join(" = ?, ") + " = ?, REC_DATE = CURRENT_TIMESTAMP "
			+ "where SERV_PROV_CODE = ? and EXPRESSION_NAME = ?", p);
	else
		aa.db.update("insert into EXPRESSIONS (" + cols.join(", ") + ", REC_DATE) values ("
			+ cols.map(function () { return "?"; }).join(", ") + ", CURRENT_TIMESTAMP)", p);
	res.message = "Expression saved";
}
if (!res.success)
	res.commonError = res.message;
aa.print(JSON.stringify(res));
