/*
 * Imports rows for the selected ASIT TableNode from an .xls file chosen in the project. The file
 * is parsed with the same column list that ExportToExcel.columns builds. Every RECORD_ID is
 * checked against DumpRecordIDS.ids for the parent record type before anything is written. Then,
 * for each record, its existing ASIT_VALUES rows for this table are deleted, and one row is
 * inserted for each field of each sheet row.
 */
package cyderix.views.actions;

import cyderix.api.tree.AsitNode;
import cyderix.api.tree.Project;
import cyderix.api.tree.TableNode;
import cyderix.eclipse.core.ResourceFileSelectionDialog;
import cyderix.remote.Connector;
import cyderix.remote.RecordType;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;
import cyderix.wizards.xls.main.DataTable;
import cyderix.wizards.xls.main.XLSAPI;

import com.cyderix.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

/**
 * Replaces on the server the selected ASIT table's rows of each record named in a chosen .xls of the project: the
 * sheet named as the table, with RECORD_ID and the field names as headers (as ExportToExcel writes it).
 */
public class ImportFromXls extends Action {

	ProjectView projectView;

	public ImportFromXls(ProjectView projectView) {
		super("Import from Excel");
		this.projectView = projectView;
		setToolTipText("Import from Excel");
		setImageDescriptor(Activator.getImageDescriptor("icons/update.gif"));
	}

	public void run() {
		try {
			Project p = projectView.getProject();
			TableNode t = (TableNode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			ResourceFileSelectionDialog d = new ResourceFileSelectionDialog(p.getWorkspaceProject(), "Import " + t.getName(),
					"Select the Excel file", new String[] { "xls" });
			if (d.open() != Window.OK)
				return;
			// The first entry is skipped when inserting below, so only the remaining columns are
			// stored as field values.
			ArrayList<String> cols = ExportToExcel.columns(t.getTable());
			DataTable rows = XLSAPI.parse(((IFile) d.getFirstResult()).getLocation().toFile(), t.getName(), cols);
			RecordType type = ((AsitNode) t.getParent()).getRecordType();
			ArrayList<String> ids = DumpRecordIDS.ids(p, type);
			// Validation runs over all rows first, so one unknown id aborts the import before
			// anything is deleted.
			for (LinkedHashMap<String, String> r : rows)
				if (!ids.contains(r.get("RECORD_ID")))
					throw new Exception("No record " + r.get("RECORD_ID") + " of " + type.getFullPath());
			Connector c = p.getConnector();
			String agency = p.getSettings().getAgency();
			HashMap<String, Integer> index = new HashMap<String, Integer>();
			for (LinkedHashMap<String, String> r : rows) {
				String id = r.get("RECORD_ID");
				// Only the first sheet row seen for a record deletes that record's old rows, so
				// several sheet rows of one record add up instead of wiping each other out.
				if (!index.containsKey(id))
					c.execUpdate(null, "delete from ASIT_VALUES where SERV_PROV_CODE = ? and RECORD_ID = ? and TABLE_NAME = ?",
							new ArrayList<String>(Arrays.asList(agency, id, t.getName())));
				// merge numbers the rows of each record from 1: the first row of record R1 gets 1
				// and its second gets 2, while the first row of R2 starts again at 1.
				int i = index.merge(id, 1, Integer::sum);
				// Each field becomes its own ASIT_VALUES row, keyed by agency, record, table, row
				// number and column name.
				for (String col : cols.subList(1, cols.size()))
					c.execUpdate(null, "insert into ASIT_VALUES values (?, ?, ?, ?, ?, ?)",
							new ArrayList<String>(Arrays.asList(agency, id, t.getName(), i + "", col, r.get(col))));
			}
			projectView.showMessage(rows.size() + " rows imported into " + t.getName());
		} catch (Exception e) {
			Console.error(e);
			projectView.showError(e.getMessage());
		}
	}
}
