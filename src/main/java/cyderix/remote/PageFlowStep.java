/*
 * A named step of a page flow holding its pages in row order; PageFlow.add starts a new step
 * whenever STEP_NAME changes.
 */
package cyderix.remote;

import java.util.ArrayList;

public class PageFlowStep {
	private String name;
	private String order;
	private ArrayList<PageFlowStepPage> pages = new ArrayList<PageFlowStepPage>();

	public PageFlowStep(String name, String order) {
		this.name = name;
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public String getOrder() {
		return order;
	}

	public ArrayList<PageFlowStepPage> getPages() {
		return pages;
	}
}
