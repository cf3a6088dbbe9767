// Prints the tables of the ASI group ASICODE for view VIEWID (-1 ASI, -2 ASIT) as a JSON array, each with its fields.
var q = [aa.getServiceProviderCode(), aa.env.getValue("ASICODE"), aa.env.getValue("VIEWID")];
var fields = aa.db.select("select TABLE_NAME, FIELD_NAME, FIELD_LABEL from ASI_FIELDS where SERV_PROV_CODE = ? and GROUP_CODE = ? "
	+ "and VIEW_ID = ? order by DISPLAY_ORDER", q);
aa.print(JSON.stringify(aa.db.select("select TABLE_NAME from ASI_TABLES where SERV_PROV_CODE = ? and GROUP_CODE = ? and VIEW_ID = ? "
	+ "order by DISPLAY_ORDER", q).map(function (t) {
	return { label: t.TABLE_NAME, variableKey: t.TABLE_NAME, widgetId: t.TABLE_NAME, folder: true,
		children: fields.filter(function (f) { return f.TABLE_NAME == t.TABLE_NAME; }).map(function (f) {
			return { label: f.FIELD_LABEL, variableKey: f.FIELD_NAME, widgetId: f.FIELD_NAME, folder: false, children: [] };
		}) };
})));
