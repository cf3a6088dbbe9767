/*
 * A list of batch jobs, with a filter that returns, as a new list, the jobs whose script code
 * equals a given one, compared case-sensitively.
 */
package cyderix.remote;

import java.util.ArrayList;

public class BatchJobs extends ArrayList<BatchJob> {

	private static final long serialVersionUID = 1L;

	/** The jobs that run this script. */
	public BatchJobs getByScriptCode(String code) {
		BatchJobs ret = new BatchJobs();
		for (BatchJob j : this)
			if (j.getScriptCode().equals(code))
				ret.add(j);
		return ret;
	}
}
