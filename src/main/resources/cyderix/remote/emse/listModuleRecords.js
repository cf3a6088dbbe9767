// Prints the record types of the module named by the header's moduleName as a JSON array.
aa.print(JSON.stringify(aa.db.select("select * from RECORD_TYPES where SERV_PROV_CODE = ? and MODULE_NAME = ? "
	+ "order by R1_PER_TYPE, R1_PER_SUB_TYPE, R1_PER_CATEGORY", [aa.getServiceProviderCode(), moduleName]).map(function (r) {
	return { moduleName: r.MODULE_NAME, type: r.R1_PER_TYPE, subType: r.R1_PER_SUB_TYPE, category: r.R1_PER_CATEGORY,
		alias: r.ALIAS, resId: r.RES_ID, group: r.GROUP_CODE, feeScheduleName: r.FEE_SCHEDULE, processCode: r.PROCESS_CODE,
		serviceProviderCode: r.SERV_PROV_CODE, smartChoiceCode: r.SMART_CHOICE, specInfoCode: r.ASI_GROUP,
		pageFlowCode: r.PAGEFLOW_CODE, enabled: r.ENABLED == "Y" };
})));
