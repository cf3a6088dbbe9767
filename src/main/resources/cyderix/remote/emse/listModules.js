// Prints the agency's module names as a JSON array.
aa.print(JSON.stringify(aa.db.select("select MODULE_NAME from MODULES where SERV_PROV_CODE = ? order by MODULE_NAME",
	[aa.getServiceProviderCode()]).map(function (r) { return r.MODULE_NAME; })));
