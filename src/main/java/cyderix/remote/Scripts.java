/*
 * A list of scripts with lookups that return the first match or null.
 */
package cyderix.remote;

import java.util.ArrayList;

public class Scripts extends ArrayList<Script> {

	private static final long serialVersionUID = 1L;

	/** Null when no script has this code, compared ignoring case. */
	public Script getByCode(String code) {
		for (Script s : this)
			if (s.getCode().equalsIgnoreCase(code))
				return s;
		return null;
	}

	/**
	 * Exact, case-sensitive match on getFileName, unlike getByCode.
	 */
	public Script getByFilename(String fileName) {
		for (Script s : this)
			if (s.getFileName().equals(fileName))
				return s;
		return null;
	}

	public void removeScript(Script script) {
		remove(script);
	}
}
