package cyderix.api.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class FileUtil {

	public static Charset getCharset() {
		return StandardCharsets.UTF_8;
	}

	/** Replaces the characters Windows refuses in file names, for example "A:B/C" gives "A_B_C". */
	public static String toWindowsName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/** Keeps letters, digits, '.', '-' and '_' only, so the name is safe in any source control. */
	public static String toSrcControlName(String name) {
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** Creates the file (and its folder), or overwrites it when it exists, with the text in UTF-8. */
	public static void saveFile(IFile file, String text, IProgressMonitor monitor) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(getCharset()));
		if (file.exists())
			file.setContents(in, true, true, monitor);
		else {
			if (!file.getParent().exists())
				((IFolder) file.getParent()).create(true, true, monitor);
			file.create(in, true, monitor);
		}
	}
}
