// Deletes the expression expressionName.
var name = aa.env.getValue("expressionName");
var ok = aa.db.update("delete from EXPRESSIONS where SERV_PROV_CODE = ? and EXPRESSION_NAME = ?", [aa.getServiceProviderCode(), name]) == 1;
aa.print(JSON.stringify(ok ? { success: true, message: "Expression deleted" }
	: { success: false, message: "Expression " + name + " not found", commonError: "Not found" }));
