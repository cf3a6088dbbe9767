package cyderix.remote;

/** The reply of a save or delete: Gson-mapped from {success, message, commonError}. */
public class ExpressionCommitResult {
	public boolean success;
	public String message;
	public String commonError;
}
