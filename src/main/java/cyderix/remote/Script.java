/*
 * A server script kept as a workspace file: its code gives both the workspace file name and the
 * source-control name. The text stays empty until set, and save writes it to the folder it is
 * given.
 */
package cyderix.remote;

import cyderix.api.util.FileUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

public class Script extends SavableObject {
	private String code;
	private String label;
	/**
	 * Starts empty rather than null, so save writes an empty file when no text was set.
	 */
	private String scriptText = "";
	private String modificationUser;
	private String modificationDate;
	private boolean isdeleted;

	public Script(String code, String label, String modificationUser, String modificationDate) {
		this.code = code;
		this.label = label;
		this.modificationUser = modificationUser;
		this.modificationDate = modificationDate;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getScriptText() {
		return scriptText;
	}

	public void setScriptText(String scriptText) {
		this.scriptText = scriptText;
	}

	public String getModificationUser() {
		return modificationUser;
	}

	public void setModificationUser(String modificationUser) {
		this.modificationUser = modificationUser;
	}

	public String getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(String modificationDate) {
		this.modificationDate = modificationDate;
	}

	public boolean isIsdeleted() {
		return isdeleted;
	}

	/**
	 * Scripts.getByFilename matches against this value, which has no ".js", so callers strip the
	 * extension before looking a script up.
	 */
	@Override
	public String getFileName() {
		return FileUtil.toWindowsName(code);
	}

	@Override
	public String getSCCSFileName() {
		return FileUtil.toSrcControlName(code) + ".js";
	}

	/** Writes the script text to folder/<fileName>.js, creating the folder when needed. */
	public void save(IFolder folder) throws CoreException {
		// Only this folder is created; its parent is expected to exist already.
		if (!folder.exists())
			folder.create(true, true, null);
		FileUtil.saveFile(folder.getFile(getFileName() + ".js"), scriptText, null);
	}

	@Override
	public String toString() {
		// Shows the code alone when the label adds nothing; e.g. code "X1" with label "Send" gives
		// "X1 - Send", with label "X1" just "X1".
		return label == null || label.isEmpty() || label.equals(code) ? code : code + " - " + label;
	}
}
