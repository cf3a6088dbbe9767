/*
 * Builds an in-memory grid of string rows for the first selected node and writes it to a one-sheet
 * HSSF workbook named after the node. The workbook is saved as <name>.xls at the workspace project
 * root. A table node gives its server values pivoted to one row per record row; any other node is
 * taken to be a release and gives one Type/Note row per note. Success is shown as a message;
 * errors are logged.
 */
package cyderix.views.actions;

import cyderix.api.releases.ReleaseNote;
import cyderix.api.tree.ANode;
import cyderix.api.tree.AsitNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.TableNode;
import cyderix.remote.Table;
import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;
import cyderix.api.util.FileUtil;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Writes <name>.xls into the workspace project, one sheet of the same name: the server's rows of the selected ASIT
 * table for the records of its type (RECORD_ID, then a column a field), or the selected release's notes.
 */
public class ExportToExcel extends Action {

	ProjectView projectView;

	public ExportToExcel(ProjectView projectView) {
		super("Export to Excel");
		this.projectView = projectView;
		setToolTipText("Export to Excel");
		setImageDescriptor(Activator.getImageDescriptor("icons/outgo_change.png"));
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			ANode n = (ANode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			ArrayList<String[]> rows = new ArrayList<String[]>();
			if (n instanceof TableNode) {
				// The header row also serves as the lookup list for field columns.
				ArrayList<String> cols = columns(((TableNode) n).getTable());
				rows.add(cols.toArray(new String[0]));
				LinkedHashMap<String, String[]> byRow = new LinkedHashMap<String, String[]>();
				String agency = p.getSettings().getAgency();
				// Binds four values: the agency and table name for the outer query, then the
				// agency and the ASIT parent's full path for the OF_TYPE subquery.
				for (Row r : p.getConnector().select(DataSet.class, "select * from ASIT_VALUES where SERV_PROV_CODE = ? and "
						+ "TABLE_NAME = ? and RECORD_ID in (" + DumpRecordIDS.OF_TYPE + ") order by RECORD_ID, ROW_INDEX",
						agency, n.getName(), agency, ((AsitNode) n.getParent()).getRecordType().getFullPath())) {
					// Each value row holds one field, so rows that share RECORD_ID and ROW_INDEX
					// merge into one array, and the LinkedHashMap keeps the query's order. For
					// example, values (R1,0,A) and (R1,0,B) fill one array ["R1", a, b] under the
					// columns RECORD_ID, A, B.
					String[] row = byRow.computeIfAbsent(r.get("RECORD_ID") + "/" + r.get("ROW_INDEX"), k -> new String[cols.size()]);
					row[0] = r.get("RECORD_ID");
					int i = cols.indexOf(r.get("FIELD_NAME"));
					// Here i > 0 skips fields missing from the table's definition (indexOf gives
					// -1) and never overwrites the RECORD_ID column; cells with no value stay
					// null.
					if (i > 0)
						row[i] = r.get("FIELD_VALUE");
				}
				rows.addAll(byRow.values());
			} else {
				rows.add(new String[] { "Type", "Note" });
				// Each child of the release is a type group whose children are its notes.
				for (Object type : ((ReleaseNote) n).getChildren())
					for (Object note : ((ANode) type).getChildren())
						rows.add(new String[] { type.toString(), note.toString() });
			}
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet(n.getName());
			for (int i = 0; i < rows.size(); i++) {
				HSSFRow row = sheet.createRow(i);
				for (int j = 0; j < rows.get(i).length; j++)
					row.createCell(j).setCellValue(rows.get(i)[j]);
			}
			// The workbook is serialised to memory and then passed to FileUtil.saveFile as a
			// stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wb.write(out);
			wb.close();
			IFile f = p.getWorkspaceProject().getFile(n.getName() + ".xls");
			FileUtil.saveFile(f, new ByteArrayInputStream(out.toByteArray()), null);
			projectView.showMessage("Exported to " + f.getFullPath());
		} catch (Exception e) {
			Console.error(e);
		}
	}

	/** RECORD_ID, then the table's field names. */
	static ArrayList<String> columns(Table t) {
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("RECORD_ID");
		for (Table f : t.getChildren())
			ret.add(f.getVariableKey());
		return ret;
	}
}
