package cyderix.remote.project.loader;

/**
 * Which parts of a project are downloaded and saved.
 */
public class OverrideOptions {
	private boolean scriptList, downloadedScripts, expressions, modules;

	/**
	 * option is the button of the override dialog: 0 All, 1 Script List, 2 Modules, 3 Expressions,
	 * 4 Downloaded Scripts.
	 */
	public OverrideOptions(int option) {
		this(option == 0 || option == 1, option == 0 || option == 4, option == 0 || option == 3, option == 0 || option == 2);
	}

	public OverrideOptions(boolean scriptList, boolean downloadedScripts, boolean expressions, boolean modules) {
		this.scriptList = scriptList;
		this.downloadedScripts = downloadedScripts;
		this.expressions = expressions;
		this.modules = modules;
	}

	public boolean isScriptList() {
		return scriptList;
	}

	public boolean isDownloadedScripts() {
		return downloadedScripts;
	}

	public boolean isExpressions() {
		return expressions;
	}

	public boolean isModules() {
		return modules;
	}
}
