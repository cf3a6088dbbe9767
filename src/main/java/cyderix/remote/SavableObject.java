package cyderix.remote;

/**
 * A server object that is also kept as a file of the workspace project.
 */
public abstract class SavableObject {

	/** The workspace file name without ".js". */
	public abstract String getFileName();

	/** The source-control file name, with ".js". */
	public abstract String getSCCSFileName();
}
