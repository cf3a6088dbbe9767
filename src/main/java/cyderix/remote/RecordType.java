package cyderix.remote;

import java.io.IOException;

/**
 * A record type, Gson-mapped from what listModuleRecords.js prints; its ASI and ASIT tables and its
 * page flow are loaded through the connector.
 */
public class RecordType {
	private String moduleName;
	private String type;
	private String subType;
	private String category;
	private String alias;
	private String resId;
	private String group;
	private String feeScheduleName;
	private String processCode;
	private String serviceProviderCode;
	private String smartChoiceCode;
	private String specInfoCode;
	private String pageFlowCode;
	private boolean enabled;
	private Tables asi = new Tables();
	private Tables asit = new Tables();
	private PageFlow pageFlow;

	public String getFullPath() {
		return moduleName + "/" + type + "/" + subType + "/" + category;
	}

	/** Copies the server values of t; the loaded tables and page flow stay. */
	public void updateValues(RecordType t) {
		moduleName = t.moduleName;
		type = t.type;
		subType = t.subType;
		category = t.category;
		alias = t.alias;
		resId = t.resId;
		group = t.group;
		feeScheduleName = t.feeScheduleName;
		processCode = t.processCode;
		serviceProviderCode = t.serviceProviderCode;
		smartChoiceCode = t.smartChoiceCode;
		specInfoCode = t.specInfoCode;
		pageFlowCode = t.pageFlowCode;
		enabled = t.enabled;
	}

	/** ASI (view -1) and ASIT (view -2) tables of the ASI group; none without a group. */
	public void loadTables(Connector c) throws IOException {
		asi = specInfoCode == null ? new Tables() : c.getGroupTables(specInfoCode, -1);
		asit = specInfoCode == null ? new Tables() : c.getGroupTables(specInfoCode, -2);
	}

	public void loadPageFlow(Connector c) throws IOException {
		pageFlow = pageFlowCode == null ? null : c.getPageFlow(pageFlowCode);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getSpecInfoCode() {
		return specInfoCode;
	}

	public Tables getASI() {
		return asi;
	}

	public Tables getASIT() {
		return asit;
	}

	public PageFlow getPageFlow() {
		return pageFlow;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getType() {
		return type;
	}

	public String getSubType() {
		return subType;
	}

	public String getCategory() {
		return category;
	}

	public String getAlias() {
		return alias;
	}

	public String getResId() {
		return resId;
	}

	public String getGroup() {
		return group;
	}

	public String getFeeScheduleName() {
		return feeScheduleName;
	}

	public String getProcessCode() {
		return processCode;
	}

	public String getServiceProviderCode() {
		return serviceProviderCode;
	}

	public String getSmartChoiceCode() {
		return smartChoiceCode;
	}
}
