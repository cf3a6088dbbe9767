/*
 * One class serves two actions, chosen by the export flag. Export reads, for the selected
 * release's record-type notes, each type's alias and its LANG alias from the server. It fills
 * missing aliases through GoogleTranslator from English and saves the rows as JSON. Import reads
 * every JSON file back, replaces each type's LANG translation on the server, and reports how many
 * rows were inserted. The JSON that export writes is the format import reads: NAME, ALIAS and
 * TRANSLATION per row.
 */
package cyderix.views.actions;

import cyderix.api.releases.Note;
import cyderix.api.releases.NoteType;
import cyderix.api.releases.ReleaseNote;
import cyderix.api.translator.GoogleTranslator;
import cyderix.api.tree.Project;
import cyderix.api.util.FileUtil;
import cyderix.remote.Connector;
import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Translations of the record type aliases into LANG, kept on the server in RECORD_TYPES_I18N. Export (on a
 * release) writes those of the release's record types to /TRANSLATIONS/<release>.json, a missing one machine
 * translated; import (on the project) writes every /TRANSLATIONS/*.json file's translations to the server.
 */
public class ExportTranslations extends Action {

	/**
	 * The language id used both in the join and as the translation target.
	 */
	static final String LANG = "ar";
	/**
	 * Builds a record type's full path from its four columns on alias r; it is compared with note
	 * names and with the NAME values in the files.
	 */
	private static final String PATH = "r.MODULE_NAME || '/' || r.R1_PER_TYPE || '/' || r.R1_PER_SUB_TYPE || '/' || r.R1_PER_CATEGORY";

	private ProjectView projectView;
	private boolean export;

	public ExportTranslations(ProjectView projectView, boolean export) {
		super(export ? "Export Translations" : "Import Translations");
		this.projectView = projectView;
		this.export = export;
		setToolTipText(getText());
		setImageDescriptor(Activator.getImageDescriptor("icons/update.gif"));
	}

	/** A row (NAME, ALIAS, TRANSLATION, null when missing) for each record type of the release. */
	static DataSet rows(Connector c, ReleaseNote release) throws IOException {
		DataSet ret = new DataSet();
		for (Note n : release.getNotes())
			if (n.getType() == NoteType.RecordType)
				for (Row r : c.select(DataSet.class, "select r.ALIAS, t.ALIAS TRANSLATION from RECORD_TYPES r left join RECORD_TYPES_I18N t "
						+ "on t.SERV_PROV_CODE = r.SERV_PROV_CODE and t.RES_ID = r.RES_ID and t.LANG_ID = ? where r.SERV_PROV_CODE = ? and "
						+ PATH + " = ?", LANG, c.getSettings().getAgency(), n.getName())) {
					// NAME carries the note's full path into the JSON so that import can find the
					// type again.
					r.put("NAME", n.getName());
					ret.add(r);
				}
		return ret;
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			Connector c = p.getConnector();
			IFolder folder = p.getWorkspaceProject().getFolder("TRANSLATIONS");
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			// In export mode, a selection that is not a release does nothing.
			if (export && obj instanceof ReleaseNote) {
				DataSet rows = rows(c, (ReleaseNote) obj);
				for (Row r : rows)
					if (r.get("TRANSLATION") == null)
						r.put("TRANSLATION", GoogleTranslator.get().translate("en", LANG, r.get("ALIAS")));
				IFile f = folder.getFile(FileUtil.toWindowsName(((ReleaseNote) obj).getName()) + ".json");
				FileUtil.saveFile(f, new Gson().toJson(rows), null);
				projectView.showMessage(rows.size() + " translations exported to " + f.getFullPath());
			} else if (!export) {
				String agency = c.getSettings().getAgency();
				int count = 0;
				// A missing TRANSLATIONS folder means nothing is imported and the count stays 0.
				for (IResource res : folder.exists() ? folder.members() : new IResource[0])
					if (res instanceof IFile && "json".equals(res.getFileExtension()))
						for (Row r : new Gson().fromJson(FileUtil.readFile((IFile) res), DataSet.class)) {
							// Deleting first makes a re-import replace the type's translation
							// instead of adding a second row; the parameters follow the
							// placeholders: LANG, agency, agency, path.
							c.execUpdate("jetspeed", "delete from RECORD_TYPES_I18N where LANG_ID = ? and SERV_PROV_CODE = ? and RES_ID in "
									+ "(select RES_ID from RECORD_TYPES r where r.SERV_PROV_CODE = ? and " + PATH + " = ?)",
									new ArrayList<String>(Arrays.asList(LANG, agency, agency, r.get("NAME"))));
							// The count adds up the inserted rows, so a NAME that matches no
							// record type adds 0.
							count += c.execUpdate("jetspeed", "insert into RECORD_TYPES_I18N select SERV_PROV_CODE, RES_ID, ?, ? "
									+ "from RECORD_TYPES r where r.SERV_PROV_CODE = ? and " + PATH + " = ?",
									new ArrayList<String>(Arrays.asList(LANG, r.get("TRANSLATION"), agency, r.get("NAME"))));
						}
				projectView.showMessage(count + " translations imported");
			}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
