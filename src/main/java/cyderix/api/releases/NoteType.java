/*
 * Kinds of changed item; their order sets the group order under a release.
 */
package cyderix.api.releases;

public enum NoteType {
	ExpressionBuilder, Scripts, RecordType
}
