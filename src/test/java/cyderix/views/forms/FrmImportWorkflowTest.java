/*
 * Checks the workflow import dialog against a stub server that is started once per class. Each
 * test writes a spreadsheet with xls and opens the dialog without blocking through open. It then
 * fires OK as a selection event and reads the stored rows back through the project's connector
 * with rows. A prompt raised by OK is answered through answer, which has to be queued before that
 * press.
 */
package cyderix.views.forms;

import static org.junit.Assert.*;

import cyderix.api.tree.*;
import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.tests.Views;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.BeforeClass;
import org.junit.Test;

public class FrmImportWorkflowTest {

	private static Project p;

	@BeforeClass
	public static void load() throws Exception {
		int port = Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql");
		p = Project.load(NewProject.create("WorkflowProject", "REST", "http://127.0.0.1:" + port + "/", false, true));
	}

	/** Two steps (the second's task given) under a title row, and a department. */
	private static String xls(String task) throws Exception {
		File f = File.createTempFile("wkf", ".xls");
		// Row 2 is step 1 with its first status, row 3 leaves the step columns empty and adds step
		// 1's second status, and row 4 is step 2. The Task (Time) value comes back as DURATION: 2
		// for step 1 and 1 for step 2.
		String[][] wf = { { "Import" }, { "Step", "Task (Time)", "Task (English)", "Task (Arabic)", "Status (English)",
				"Status (Arabic)", "Flow Control", "Application / Record Status (English)" },
				{ "1", "2", "Review", "مراجعة", "Approved", "موافق", "Next", "In Review" },
				{ "", "", "", "", "Rejected", "مرفوض", "End", "Rejected" }, { "2", "1", task, "إصدار", "Issued", "صدر", "End", "Issued" } };
		String[][] dp = { { "ID", "Name(English)", "Name(Arabic)", "Agency", "Bureau", "Division", "Section", "Group", "Office",
				"Subgroup" }, { "D1", "Planning", "تخطيط", "PRJ" } };
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(f)) {
			for (String[][] rows : new String[][][] { wf, dp }) {
				HSSFSheet s = wb.createSheet(rows == wf ? "Workflow" : "Departments");
				for (int r = 0; r < rows.length; r++)
					for (int c = 0; c < rows[r].length; c++)
						(c == 0 ? s.createRow(r) : s.getRow(r)).createCell(c).setCellValue(rows[r][c]);
			}
			wb.write(out);
		}
		return f.getPath();
	}

	/**
	 * The record type is taken from the first child of the project's second node. With an empty
	 * path both sheet combos get blank text. With a null name the name field keeps its initial
	 * value, which importsBothSheets expects to be stored as WF_New.
	 */
	private static FrmImportWorkflow open(String file, String name) throws Exception {
		RecordNode r = (RecordNode) ((ANode) p.getChildren()[1]).getChildren()[0];
		FrmImportWorkflow d = new FrmImportWorkflow(null, p, r.getRecordType());
		d.setBlockOnOpen(false);
		d.open();
		Shell sh = d.getShell();
		((Text) ((Composite) NewProject.field(sh, "Excel File Location")).getChildren()[0]).setText(file);
		for (String c : new String[] { "Workflow", "Departments" }) {
			Combo sheet = (Combo) NewProject.field(sh, c + " Sheet");
			sheet.add(c);
			sheet.setText(file.isEmpty() ? "" : c);
		}
		if (name != null)
			((Text) NewProject.field(sh, "Workflow Name")).setText(name);
		return d;
	}

	private static void press(Shell sh, String button) {
		NewProject.find(sh, button).notifyListeners(SWT.Selection, new Event());
	}

	/** Answers the override prompt that the next OK opens. */
	private static void answer(String button) {
		// asyncExec only queues the runnable. It runs when the UI loop next dispatches, which for
		// the blocking prompt opened by OK is inside that prompt's own loop, so the Attention
		// shell exists by then.
		Display.getCurrent().asyncExec(() -> {
			for (Shell s : Display.getCurrent().getShells())
				if ("Attention".equals(s.getText()))
					press(s, button);
		});
	}

	/**
	 * The caller completes the query after "select concat_ws(' ', ", so each row comes back as one
	 * space-joined value followed by a newline. For example, "STEP, TASK_NAME) from WF_TASKS ..."
	 * gives "1 Review\n2 Issue\n", and no rows give "".
	 */
	private static String rows(String sql) throws Exception {
		String ret = "";
		for (Row r : p.getConnector().select(DataSet.class, "select concat_ws(' ', " + sql))
			ret += r.values().iterator().next() + "\n";
		return ret;
	}

	@Test
	public void importsBothSheets() throws Exception {
		FrmImportWorkflow d = open(xls("Issue"), null);
		((Combo) NewProject.field(d.getShell(), "Flow Style")).setText("vertical");
		press(d.getShell(), "OK");
		assertNull(d.getShell());
		assertEquals("WF_New vertical\n", rows("PROCESS_CODE, FLOW_STYLE) from WORKFLOWS where PROCESS_CODE = 'WF_New'"));
		assertEquals("1 Review مراجعة 2\n2 Issue إصدار 1\n", rows("STEP, TASK_NAME, TASK_NAME_AR, DURATION) from WF_TASKS where PROCESS_CODE = 'WF_New'"));
		// The Rejected line prints no next step because concat_ws skips a null NEXT_STEP, so only
		// four values appear.
		assertEquals("1 Approved موافق 2 In Review\n1 Rejected مرفوض Rejected\n2 Issued صدر Issued\n", rows("STEP, STATUS, "
				+ "STATUS_AR, NEXT_STEP, APP_STATUS) from WF_STATUSES where PROCESS_CODE = 'WF_New'"));
		assertEquals("D1 Planning تخطيط PRJ\n", rows("DEPT_ID, NAME, NAME_AR, AGENCY) from DEPARTMENTS"));
		Views.waitConsole("Workflow WF_New imported Successfully");
	}

	/**
	 * Answering No leaves the dialog open and the first import's tasks in place. Yes replaces
	 * them, so step 2 becomes Print and the dialog closes with OK.
	 */
	@Test
	public void existingNameIsReplacedOnlyWithOverride() throws Exception {
		String tasks = "STEP, TASK_NAME) from WF_TASKS where PROCESS_CODE = 'Dup'";
		press(open(xls("Issue"), "Dup").getShell(), "OK");
		FrmImportWorkflow d = open(xls("Print"), "Dup");
		answer("&No");
		press(d.getShell(), "OK");
		assertNotNull(d.getShell());
		assertEquals("1 Review\n2 Issue\n", rows(tasks));
		answer("&Yes");
		press(d.getShell(), "OK");
		assertEquals(Window.OK, d.getReturnCode());
		assertEquals("1 Review\n2 Print\n", rows(tasks));
	}

	@Test
	public void okWithoutFileAsksForOne() throws Exception {
		FrmImportWorkflow d = open("", null);
		press(d.getShell(), "OK");
		assertEquals("Please select an xls file", d.getMessage());
		d.close();
	}
}
