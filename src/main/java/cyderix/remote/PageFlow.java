package cyderix.remote;

import cyderix.remote.db.Row;

import java.util.ArrayList;

public class PageFlow {
	private String code;
	private ArrayList<PageFlowStep> steps = new ArrayList<PageFlowStep>();

	public PageFlow(String code) {
		this.code = code;
	}

	/** Adds the page of a PAGE_FLOW_PAGES row to its step; rows come in step order. */
	void add(Row r) {
		PageFlowStep last = steps.isEmpty() ? null : steps.get(steps.size() - 1);
		if (last == null || !last.getName().equals(r.get("STEP_NAME"))) {
			last = new PageFlowStep(r.get("STEP_NAME"), r.get("STEP_ORDER"));
			steps.add(last);
		}
		last.getPages().add(new PageFlowStepPage(r));
	}

	public String getCode() {
		return code;
	}

	public ArrayList<PageFlowStep> getSteps() {
		return steps;
	}

	/** Every script code the pages use. */
	public ArrayList<String> getScripts() {
		ArrayList<String> ret = new ArrayList<String>();
		for (PageFlowStep s : steps)
			for (PageFlowStepPage p : s.getPages())
				for (String c : new String[] { p.getOnLoadScript(), p.getOnBeforeClick(), p.getOnAfterClick() })
					if (c != null && !c.isEmpty())
						ret.add(c);
		return ret;
	}
}
