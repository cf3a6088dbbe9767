// Creates the workflow name in flowStyle ("" straight) from conf, the rows of a workflow sheet: a row with a Step starts a task,
// a row with a status adds it to the current task; its Flow Control "End" ends the flow, a step leads there, anything else to
// the next step. Adds or updates the depts rows by ID. An existing workflow is replaced only with override.
var agency = aa.getServiceProviderCode(), key = [agency, name], task;
var steps = conf.map(function (r) { return r["Step"]; }).filter(String);
if (!override && aa.db.select("select 1 from WORKFLOWS where SERV_PROV_CODE = ? and PROCESS_CODE = ?", key).length > 0) {
	aa.print(JSON.stringify({ SUCCESS: false, ERROR: "V610001:WORKFLOW_DUPLICATE" }));
} else {
	["WF_STATUSES", "WF_TASKS", "WORKFLOWS"].forEach(function (t) {
		aa.db.update("delete from " + t + " where SERV_PROV_CODE = ? and PROCESS_CODE = ?", key);
	});
	aa.db.update("insert into WORKFLOWS values (?, ?, ?, ?, CURRENT_TIMESTAMP)", key.concat([flowStyle, aa.getAuditID()]));
	conf.forEach(function (r) {
		if (r["Step"])
			aa.db.update("insert into WF_TASKS values (?, ?, ?, ?, ?, ?)", key.concat([task = r["Step"], r["Task (English)"],
				r["Task (Arabic)"], r["Task (Time)"]]));
		var flow = r["Flow Control"];
		if (r["Status (English)"])
			aa.db.update("insert into WF_STATUSES values (?, ?, ?, ?, ?, ?, ?)", key.concat([task, r["Status (English)"],
				r["Status (Arabic)"], flow == "End" ? null : steps.indexOf(flow) >= 0 ? flow : steps[steps.indexOf(task) + 1],
				r["Application / Record Status (English)"]]));
	});
	depts.forEach(function (d) {
		aa.db.update("merge into DEPARTMENTS key (SERV_PROV_CODE, DEPT_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", [agency].concat(
			["ID", "Name(English)", "Name(Arabic)", "Agency", "Bureau", "Division", "Section", "Group", "Office", "Subgroup"]
				.map(function (h) { return d[h]; })));
	});
	aa.print(JSON.stringify({ SUCCESS: true }));
}
