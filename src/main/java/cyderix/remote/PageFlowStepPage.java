/*
 * One page of a page-flow step, read from a PAGE_FLOW_PAGES row; its three script fields hold the
 * script codes PageFlow.getScripts collects, which skips null and empty ones.
 */
package cyderix.remote;

import cyderix.remote.db.Row;

public class PageFlowStepPage {
	private String name;
	private String order;
	private String onLoadScript;
	private String onBeforeClick;
	private String onAfterClick;

	/**
	 * Values stay as the row's strings, so order is kept as text and a missing column leaves its
	 * field null.
	 */
	public PageFlowStepPage(Row r) {
		name = r.get("PAGE_NAME");
		order = r.get("PAGE_ORDER");
		onLoadScript = r.get("ONLOAD_SCRIPT");
		onBeforeClick = r.get("BEFORE_CLICK_SCRIPT");
		onAfterClick = r.get("AFTER_CLICK_SCRIPT");
	}

	public String getName() {
		return name;
	}

	public String getOrder() {
		return order;
	}

	public String getOnLoadScript() {
		return onLoadScript;
	}

	public void setOnLoadScript(String onLoadScript) {
		this.onLoadScript = onLoadScript;
	}

	public String getOnBeforeClick() {
		return onBeforeClick;
	}

	public void setOnBeforeClick(String onBeforeClick) {
		this.onBeforeClick = onBeforeClick;
	}

	public String getOnAfterClick() {
		return onAfterClick;
	}

	public void setOnAfterClick(String onAfterClick) {
		this.onAfterClick = onAfterClick;
	}
}
