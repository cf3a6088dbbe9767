package cyderix.api.releases;

/**
 * One line of a release: what changed (type and name) and how.
 */
public class Note {
	private NoteType type;
	private OperationType operation;
	private String name;
	private String text;

	public Note(NoteType type, OperationType operation, String name, String text) {
		this.type = type;
		this.operation = operation;
		this.name = name;
		this.text = text;
	}

	public NoteType getType() {
		return type;
	}

	public OperationType getOperation() {
		return operation;
	}

	public String getName() {
		return name;
	}
}
