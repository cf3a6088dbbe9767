package cyderix.views.actions;

import static org.junit.Assert.*;

import cyderix.api.releases.*;
import cyderix.api.tree.Project;
import cyderix.remote.db.DataSet;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.tests.Views;
import cyderix.views.ProjectView;
import cyderix.wizards.xls.main.XLSAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.ide.IDE;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordActionsTest {

	static final String REC = "Building/Permit/Residential/New";
	/**
	 * Kept so importXls and sheet can reach workspace files directly.
	 */
	static IProject ip;
	static ProjectView v;
	static Project p;

	@BeforeClass
	public static void open() throws Exception {
		IDE.registerAdapters();
		String base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		ip = NewProject.create("RecordProject", "REST", base, true, true);
		v = Views.open(ip);
		p = v.getProject();
	}

	static String clip() {
		return (String) new Clipboard(Display.getCurrent()).getContents(TextTransfer.getInstance());
	}

	/**
	 * Binds params in order to the '?' marks of sql and returns the server's rows as a DataSet.
	 */
	static DataSet rows(String sql, String... params) throws Exception {
		return p.getConnector().select(DataSet.class, sql, params);
	}

	/**
	 * Searches the descendants of c depth first and returns the first control that matches, or
	 * null. A matching composite is returned without searching inside it. The parameter p hides
	 * the static Project p inside this method.
	 */
	static Control find(Composite c, Predicate<Control> p) {
		for (Control child : c.getChildren()) {
			Control f = p.test(child) ? child : child instanceof Composite ? find((Composite) child, p) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void a_copyNamesStructureAndScripts() throws Exception {
		Views.select(v, "RecordProject", "Building", REC, "3 - ASI", "GENERAL", "Area (sqft)");
		new CopyFieldName(v, false).run();
		assertEquals("Area (sqft)", clip());
		new CopyFieldName(v, true).run();
		assertEquals("GENERAL.Area (sqft)", clip());
		Views.select(v, "RecordProject", "Building", REC, "3 - ASI", "GENERAL");
		new CopyStructure(v).run();
		assertEquals("GENERAL\n\tArea (sqft)\n", clip());
		// The variable and AInfo key take the field label up to its first space, so "Area (sqft)"
		// becomes Area.
		new GenerateTableScript(v).run();
		assertEquals("// GENERAL\nvar Area = AInfo[\"Area\"];\n", clip());
		Views.select(v, "RecordProject", "Building", REC);
		// Wraps every ASI group and ASIT table of the record type in an appMatch check. ASIT
		// fields are read inside a loop over the loaded rows.
		new GenerateRecordScript(v).run();
		assertEquals("if (appMatch(\"" + REC + "\")) {\n\t// GENERAL\n\tvar Area = AInfo[\"Area\"];\n\t// CONTRACTORS\n"
				+ "\tvar rows = loadASITable(\"CONTRACTORS\");\n\tfor (var i in rows) {\n\t\tvar Name = rows[i][\"Name\"];\n\t}\n}\n", clip());
	}

	@Test
	public void b_dumpRecordIdsAndGenerateEventScripts() throws Exception {
		Views.select(v, "RecordProject", "Building", REC);
		new DumpRecordIDS(v).run();
		Views.waitConsole("Records of " + REC + ":\nBLD-0001\nBLD-0002\n");
		new GenerateScripts(v).run();
		// GenerateScripts must create four event scripts whose codes end in ":" plus the record
		// type, WTUA among them.
		assertEquals(4, rows("select * from REVT_AGENCY_SCRIPT where SCRIPT_CODE like ?", "%:" + REC).size());
		assertNotNull(p.getScripts().getByCode("WTUA:" + REC));
	}

	@Test
	public void c_updateModule() throws Exception {
		// Inserts a second GENERAL field straight into the server table, so UpdateModule has a
		// change to pull in.
		p.getConnector().execUpdate(null, "insert into ASI_FIELDS values ('PRJ', 'BLD_GRP', -1, 'GENERAL', 'Floors', 'Floors', 2)",
				new ArrayList<String>());
		Views.select(v, "RecordProject", "Building");
		new UpdateModule(v).run();
		// GENERAL now has two fields, Area (sqft) and Floors, and the new one can be selected in
		// the tree.
		assertEquals(2, p.getModules().get(0).getRecordTypes().get(0).getASI().get(0).getChildren().size());
		assertNotNull(Views.select(v, "RecordProject", "Building", REC, "3 - ASI", "GENERAL", "Floors"));
	}

	/** Imports IMPORT.xls, a CONTRACTORS sheet of these cells (two a row); returns the error shown, if it fails. */
	static String importXls(boolean fails, String... cells) throws Exception {
		// Cells pair into rows: cells[2k] goes to column 0 and cells[2k+1] to column 1 of row k,
		// so the count must be even.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("CONTRACTORS");
		for (int i = 0; i < cells.length; i += 2) {
			s.createRow(i / 2).createCell(0).setCellValue(cells[i]);
			s.getRow(i / 2).createCell(1).setCellValue(cells[i + 1]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		IFile f = ip.getFile("IMPORT.xls");
		// Replaces any workbook left by an earlier import.
		if (f.exists())
			f.delete(true, null);
		f.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		flush();
		String[] error = { null };
		// The dialog lists workspace files in a tree, and IMPORT.xls is selected by its label.
		// When a failure is expected, a second handler is registered first; it answers the error
		// dialog that appears after OK and keeps its first non-empty label.
		Views.onDialog(d -> {
			Tree t = (Tree) find(d, Tree.class::isInstance);
			for (TreeItem i : t.getItems())
				if (i.getText().equals("IMPORT.xls"))
					t.setSelection(i);
			if (fails)
				Views.onDialog(e -> {
					error[0] = ((Label) find(e, w -> w instanceof Label && !((Label) w).getText().isEmpty())).getText();
					Views.press(e, "OK");
				});
			Views.press(d, "OK");
		});
		new ImportFromXls(v).run();
		return error[0];
	}

	static String sheet(String name, String... cols) throws Exception {
		return XLSAPI.parse(ip.getFile(name + ".xls").getLocation().toFile(), name, List.of(cols)).toString();
	}

	/**
	 * readAndDispatch returns false once no event is queued, so the loop ends as soon as the queue
	 * is empty.
	 */
	static void flush() {
		while (Display.getCurrent().readAndDispatch())
			;
	}

	@Test
	public void d_exportAndImportAsitRows() throws Exception {
		Views.select(v, "RecordProject", "Building", REC, "4 - ASIT", "CONTRACTORS");
		new ExportToExcel(v).run();
		// The export writes CONTRACTORS.xls with a RECORD_ID column plus one column per field.
		// BLD-0001 has a single row.
		assertEquals("[{RECORD_ID=BLD-0001, Name=Acme}]", sheet("CONTRACTORS", "RECORD_ID", "Name"));
		String sql = "select FIELD_VALUE from ASIT_VALUES where RECORD_ID = ? order by ROW_INDEX";
		// A row for an unknown record fails the whole import. The valid BLD-0002 row before it is
		// not saved either, as the next assertion checks.
		assertEquals("No record BLD-0003 of " + REC, importXls(true, "RECORD_ID", "Name", "BLD-0002", "Bob", "BLD-0003", "Dan"));
		assertEquals(0, rows(sql, "BLD-0002").size());
		// Two rows for the same record are both kept, stored by ROW_INDEX in sheet order.
		assertNull(importXls(false, "RECORD_ID", "Name", "BLD-0002", "Bob", "BLD-0002", "Carl"));
		assertEquals("[{FIELD_VALUE=Bob}, {FIELD_VALUE=Carl}]", rows(sql, "BLD-0002").toString());
	}

	@Test
	public void e_exportRelease() throws Exception {
		// The release exists only in memory. Its export writes R1.xls, and each note appears as
		// its operation followed by its name.
		ReleaseNote r = new ReleaseNote(p.getReleaseNotes(), "R1");
		p.getReleaseNotes().add(r);
		r.addNote(new Note(NoteType.Scripts, OperationType.UPDATE, "MISC", ""));
		Views.select(v, "RecordProject", "Release Notes", "R1");
		new ExportToExcel(v).run();
		assertEquals("[{Type=Scripts, Note=UPDATE MISC}]", sheet("R1", "Type", "Note"));
	}

	@Test
	public void f_addExpression() throws Exception {
		Views.select(v, "RecordProject", "Building", REC, "3 - ASI", "GENERAL", "Area (sqft)");
		flush();
		String[] error = { null };
		// One dialog is answered twice. First, an existing name makes OK leave the dialog open,
		// and its error message is captured. Then a new name and a script are entered and
		// confirmed.
		Views.onDialog(d -> {
			((Text) NewProject.field(d, "Name:")).setText("A_LAST");
			Views.press(d, "OK");
			error[0] = ((TitleAreaDialog) d.getData()).getErrorMessage();
			((Text) NewProject.field(d, "Name:")).setText("C_AREA");
			((Text) NewProject.field(d, "Script:")).setText("var a = 2;");
			Views.press(d, "OK");
		});
		new AddExpression(v).run();
		assertEquals("Expression A_LAST already exists", error[0]);
		// The expression is stored with the field's group code and an onChange trigger on the
		// selected field.
		assertEquals("[{ASI_GROUP_CODE=BLD_GRP, EXECUTE_FIELDS=[{\"name\":\"Area (sqft)\",\"tableName\":\"GENERAL\",\"viewID\":-1,\"event\":\"onChange\"}]}]",
				rows("select ASI_GROUP_CODE, EXECUTE_FIELDS from EXPRESSIONS where EXPRESSION_NAME = ?", "C_AREA").toString());
		assertNotNull(p.getExpressions().getByFilename("C_AREA"));
	}

	@Test
	public void g_associateAndRemovePageScript() throws Exception {
		String[] page = { "RecordProject", "Building", REC, "2 - Page Flow (PF_BLD)", "1 - Details", "1 - Owner", "3 - On After Click" };
		String sql = "select AFTER_CLICK_SCRIPT from PAGE_FLOW_PAGES where PF_CODE = ?";
		Views.select(v, page);
		flush();
		// The script table may fill after the dialog opens, so the check reschedules itself every
		// 100 ms until a row starting with "MISC " appears.
		Views.onDialog(d -> new Runnable() {
			public void run() {
				Table t = (Table) find(d, Table.class::isInstance);
				for (TableItem i : t.getItems())
					if (i.getText().startsWith("MISC ")) {
						t.setSelection(i);
						Views.press(d, "OK");
						return;
					}
				d.getDisplay().timerExec(100, this);
			}
		}.run());
		new AssociateScript(v).run();
		assertEquals("MISC", rows(sql, "PF_BLD").get(0).get("AFTER_CLICK_SCRIPT"));
		// Once associated, the event node has MISC as its first child.
		assertEquals("MISC", Views.select(v, page).getChildren()[0].toString());
		new RemoveAssociatedScript(v).run();
		assertNull(rows(sql, "PF_BLD").get(0).get("AFTER_CLICK_SCRIPT"));
	}
}
