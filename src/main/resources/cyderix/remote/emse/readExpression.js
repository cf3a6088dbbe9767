// Prints the expression EXP_CODE as a JSON object, or nothing when there is none.
var r = aa.db.select("select * from EXPRESSIONS where SERV_PROV_CODE = ? and EXPRESSION_NAME = ?",
	[aa.getServiceProviderCode(), aa.env.getValue("EXP_CODE")])[0];
if (r) {
	var e = { name: r.EXPRESSION_NAME, createdBy: r.REC_FUL_NAM, creationDate: r.REC_DATE, enabled: r.REC_STATUS == "A",
		executeFields: JSON.parse(r.EXECUTE_FIELDS || "[]") };
	var cols = { expressionResid: "RES_ID", asiGroupCode: "ASI_GROUP_CODE", viewId: "VIEW_ID", executeIn: "EXECUTE_IN",
		viewKey1: "VIEW_KEY1", recStatus: "REC_STATUS", behavior: "BEHAVIOR", editMode: "EDIT_MODE",
		executeOrder: "EXECUTE_ORDER", scriptText: "SCRIPT_TEXT" };
	for (var k in cols)
		e[k] = r[cols[k]] || "";
	aa.print(JSON.stringify(e));
}
