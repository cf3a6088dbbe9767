/*
 * Prints the record ids of the selected record type to the console, one per line, under a header
 * that names the type. The query text is kept in OF_TYPE so that ExportToExcel can reuse it as a
 * subquery.
 */
package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.api.tree.RecordNode;
import cyderix.remote.RecordType;
import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Prints the ids of the server's records of the selected record type to the Cyderix console.
 */
public class DumpRecordIDS extends Action {

	ProjectView projectView;

	/** The ids of the records of a type; parameters: agency, full path of the type. */
	static final String OF_TYPE = "select RECORD_ID from RECORDS where SERV_PROV_CODE = ? and "
			+ "MODULE_NAME || '/' || R1_PER_TYPE || '/' || R1_PER_SUB_TYPE || '/' || R1_PER_CATEGORY = ?";

	public DumpRecordIDS(ProjectView projectView) {
		super("Dump Record IDs");
		this.projectView = projectView;
		setToolTipText("Dump Record IDs");
		setImageDescriptor(Activator.getImageDescriptor("icons/record.png"));
	}

	public void run() {
		try {
			RecordType t = ((RecordNode) ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement()).getRecordType();
			// If the type has no records, only the header line is printed.
			Console.info("Records of " + t.getFullPath() + ":\n" + String.join("\n", ids(projectView.getProject(), t)));
		} catch (Exception e) {
			Console.error(e);
		}
	}

	/**
	 * Appends ordering to OF_TYPE and binds the agency from the settings and the type's full path.
	 * The path must equal the four columns joined by "/", for example
	 * "Licenses/Business/General/NA". The ids come back in that order, or as an empty list when no
	 * records match.
	 */
	static ArrayList<String> ids(Project p, RecordType t) throws Exception {
		ArrayList<String> ret = new ArrayList<String>();
		for (Row r : p.getConnector().select(DataSet.class, OF_TYPE + " order by RECORD_ID", p.getSettings().getAgency(), t.getFullPath()))
			ret.add(r.get("RECORD_ID"));
		return ret;
	}
}
