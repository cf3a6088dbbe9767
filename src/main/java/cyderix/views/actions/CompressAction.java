/*
 * Reuses CommitAction's commit loop and overrides only the text hook, so the server receives a
 * stripped copy while the local file is left as it is.
 */
package cyderix.views.actions;

import cyderix.views.ProjectView;

/**
 * Commits the selected scripts and expressions without their comments, indentation and blank lines; the local
 * files keep them.
 */
public class CompressAction extends CommitAction {

	public CompressAction(ProjectView projectView) {
		super(projectView, "Compress and Commit", "icons/compress.png");
	}

	@Override
	String text(String js) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < js.length(); i++) {
			char c = js.charAt(i);
			if (c == '"' || c == '\'' || c == '`') {
				int j = i + 1;
				while (j < js.length() && js.charAt(j) != c)
					j += js.charAt(j) == '\\' ? 2 : 1;
				sb.append(js, i, Math.min(j + 1, js.length()));
				i = j;
			} else if (js.startsWith("//", i)) {
				// Resumes just before the newline so the loop appends it; if no newline follows,
				// indexOf gives -1, i becomes -2, and the rest of the text is dropped.
				i = js.indexOf('\n', i) - 1;
				if (i < 0)
					break;
			} else if (js.startsWith("/*", i)) {
				int j = js.indexOf("*/", i + 2);
				i = j < 0 ? js.length() : j + 1;
			} else
				sb.append(c);
		}
		// Removes each line's leading whitespace (which in multiline mode also removes blank
		// lines) and each line's trailing spaces and tabs.
		return sb.toString().replaceAll("(?m)^\\s+|[ \\t]+$", "").trim();
	}
}
