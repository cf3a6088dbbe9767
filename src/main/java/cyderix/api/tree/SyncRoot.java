package cyderix.api.tree;

public class SyncRoot {

	public enum SyncStatus {
		none
	}
}
