// Creates or updates the script SCRIPT_CODE with SCRIPT_DESC and SCRIPT_JS, stamped with the user and time.
var p = [aa.env.getValue("SCRIPT_DESC"), aa.env.getValue("SCRIPT_JS"), aa.getAuditID(), aa.getServiceProviderCode(),
	aa.env.getValue("SCRIPT_CODE")];
if (aa.db.update("update REVT_AGENCY_SCRIPT set SCRIPT_TITLE = ?, SCRIPT_TEXT = ?, REC_FUL_NAM = ?, REC_DATE = CURRENT_TIMESTAMP "
		+ "where SERV_PROV_CODE = ? and SCRIPT_CODE = ?", p) == 0)
	aa.db.update("insert into REVT_AGENCY_SCRIPT (SCRIPT_TITLE, SCRIPT_TEXT, REC_FUL_NAM, REC_DATE, SERV_PROV_CODE, SCRIPT_CODE) "
		+ "values (?, ?, ?, CURRENT_TIMESTAMP, ?, ?)", p);
com.cyderix.aa.emse.dom.service.CachedService.getInstance().clear();
aa.print(JSON.stringify({ success: true, message: "Saved to server" }));
