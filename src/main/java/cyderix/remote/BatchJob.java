/*
 * Holds a batch job's name, the code of the script it runs, and its interval as text, all set once
 * at construction.
 */
package cyderix.remote;

public class BatchJob {
	private String name;
	private String scriptCode;
	private String interval;

	public BatchJob(String name, String scriptCode, String interval) {
		this.name = name;
		this.scriptCode = scriptCode;
		this.interval = interval;
	}

	public String getName() {
		return name;
	}

	public String getScriptCode() {
		return scriptCode;
	}

	public String getInterval() {
		return interval;
	}
}
