/*
 * The operations a note can record; UPDATE is the only one.
 */
package cyderix.api.releases;

public enum OperationType {
	UPDATE
}
