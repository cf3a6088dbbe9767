package cyderix.api.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
		saveFile(file, new ByteArrayInputStream(text.getBytes(getCharset())), monitor);
	}

	/** Creates the file (and its folder), or overwrites it when it exists, with the content of in. */
	public static void saveFile(IFile file, InputStream in, IProgressMonitor monitor) throws CoreException {
		if (file.exists())
			file.setContents(in, true, true, monitor);
		else {
			if (!file.getParent().exists())
				((IFolder) file.getParent()).create(true, true, monitor);
			file.create(in, true, monitor);
		}
	}

	/** The text of the file, read as UTF-8. */
	public static String readFile(IFile file) throws CoreException, IOException {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), getCharset());
		}
	}
}
