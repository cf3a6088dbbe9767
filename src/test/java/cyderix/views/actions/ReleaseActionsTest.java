/*
 * Tests release-note, unit-test and server-log actions on a project created with both boolean
 * flags false. The server is started after a second local server whose URL goes into a system
 * property for translation lookups. release adds releases and notes straight into the shared
 * ReleaseNotes and refreshes the viewer, so other tests see them. run answers an action's dialog
 * through a handler registered before the action starts and reports whether OK was enabled.
 * Results are read from the release model, the console, workspace files, the active editor and
 * server tables.
 */
package cyderix.views.actions;

import static org.junit.Assert.*;

import cyderix.api.releases.*;
import cyderix.api.tree.Project;
import cyderix.api.util.FileUtil;
import cyderix.remote.db.DataSet;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.tests.Views;
import cyderix.views.ProjectView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReleaseActionsTest {

	static ProjectView v;
	static Project p;
	static ReleaseNotes rn;

	@BeforeClass
	public static void setUp() throws Exception {
		// Stores the translator's port in a system property before the project is opened.
		System.setProperty("cyderix.translator.url", "http://127.0.0.1:" + Stubs.start("cyderix.stubs.TranslatorStub") + "/");
		String base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		v = Views.open(NewProject.create("RelProject", "REST", base, false, false));
		p = v.getProject();
		rn = p.getReleaseNotes();
	}

	static ReleaseNote release(String name, String... notes) throws Exception {
		ReleaseNote r = new ReleaseNote(rn, name);
		rn.add(r);
		for (String n : notes)
			r.addNote(new Note(NoteType.RecordType, OperationType.UPDATE, n, ""));
		v.viewer.refresh();
		return r;
	}

	/** Runs the action, answering its dialog: the name typed (whether OK was enabled is returned), pressing button. */
	static boolean run(Action a, String name, String button) {
		boolean[] ok = { false };
		while (Display.getCurrent().readAndDispatch())
			;
		Views.onDialog(s -> {
			if (name != null)
				((Text) NewProject.field(s, "Name:")).setText(name);
			// OK's state is read after the name is typed and before any button is pressed, so it
			// shows whether the dialog accepts that name.
			ok[0] = NewProject.find(s, "OK") != null && NewProject.find(s, "OK").isEnabled();
			Views.press(s, button);
		});
		a.run();
		return ok[0];
	}

	@Test
	public void releases() throws Exception {
		Views.select(v, "RelProject", "Release Notes");
		// " R1" is accepted and later selected as R1, so the name is trimmed. Typing R1 again is
		// refused as a duplicate.
		assertTrue(run(new NewRelease(v), " R1", "OK"));
		assertFalse(run(new NewRelease(v), "R1", "Cancel"));
		Views.select(v, "RelProject", "Release Notes", "R1");
		release("R3");
		// Renaming to the existing R3 is refused, while the free name R2 is accepted.
		assertFalse(run(new Rename(v), "R3", "Cancel"));
		assertTrue(run(new Rename(v), "R2", "OK"));
		Views.select(v, "RelProject", "Release Notes", "R2");
		run(new DeleteRelease(v), null, "&Yes");
		assertNull(rn.getRelease("R1"));
		assertNull(rn.getRelease("R2"));
		ReleaseNote a = release("A", "X", "Y"), b = release("B", "Z");
		// DeleteRelease on a note node removes only that note, so A keeps Y.
		Views.select(v, "RelProject", "Release Notes", "A", "RecordType", "UPDATE X");
		run(new DeleteRelease(v), null, "&Yes");
		// Merging A and B removes B and appends its notes to A's, giving Y then Z.
		v.viewer.setSelection(new StructuredSelection(new Object[] { a, b }));
		new MergeRelease(v).run();
		assertNull(rn.getRelease("B"));
		assertEquals("[Y, Z]", a.getNotes().stream().map(Note::getName).toList().toString());
		Views.select(v, "RelProject", "Release Notes", "A");
		run(new ArchiveAction(v), null, "&Yes");
		assertNull(rn.getRelease("A"));
	}

	@Test
	public void failedSavesAreReported() throws Exception {
		// The first save creates conf/releases.json, which is then made read-only so later saves
		// fail.
		release("F").save();
		IFile f = p.getWorkspaceProject().getFile("conf/releases.json");
		ResourceAttributes a = f.getResourceAttributes();
		a.setReadOnly(true);
		f.setResourceAttributes(a);
		try {
			Views.select(v, "RelProject", "Release Notes");
			run(new NewRelease(v), "F2", "OK");
			// A failed save is reported on the console under the action's run method.
			Views.waitConsole("NewRelease.run");
			run(new AddToReleaseNote(v), null, "OK");
			Views.waitConsole("AddToReleaseNote.run");
		} finally {
			a.setReadOnly(false);
			f.setResourceAttributes(a);
		}
	}

	@Test
	public void translations() throws Exception {
		release("T", "Building/Permit/Residential/New");
		Views.select(v, "RelProject", "Release Notes", "T");
		new CheckForTranslations(v).run();
		Views.waitConsole("\"Home Permit\", suggested: [ar] Home Permit");
		// true exports the selected release's translations to a JSON file. false, with the project
		// selected, writes them to the server's RECORD_TYPES_I18N table.
		new ExportTranslations(v, true).run();
		assertTrue(p.getWorkspaceProject().getFile("TRANSLATIONS/T.json").exists());
		Views.select(v, "RelProject");
		new ExportTranslations(v, false).run();
		assertEquals("[{ALIAS=[ar] Home Permit}]", p.getConnector().select(DataSet.class, "select ALIAS from RECORD_TYPES_I18N").toString());
	}

	@Test
	public void unitTestsAndServerLog() throws Exception {
		p.getWorkspaceProject().getFolder("JUNIT").create(true, true, null);
		FileUtil.saveFile(p.getWorkspaceProject().getFile("JUNIT/t.test.js"), "eval(getScriptText('MISC'));aa.print('misc=' + misc());", null);
		// reset makes the unit-test tree list the newly written file.
		p.getUnitTests().reset();
		Views.select(v, "RelProject", "Unit Tests", "t.test.js");
		// true runs only the selected test, and its output follows the file name on the console.
		new JunitRun(v, true).run();
		Views.waitConsole("t.test.js:\nmisc=42");
		new GetJunitLog(v).run();
		IFile log = p.getWorkspaceProject().getFile("JUNIT/t.log");
		assertEquals(log.getName(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getEditorInput().getName());
		log.delete(true, null);
		Views.select(v, "RelProject", "Unit Tests");
		// false, with the folder selected, still produces t.log, which was deleted just before.
		new JunitRun(v, false).run();
		assertTrue(log.exists());
		Views.select(v, "RelProject", "Unit Tests", "t.test.js");
		// DeleteRelease on a unit-test node deletes the test itself.
		run(new DeleteRelease(v), null, "&Yes");
		assertEquals(0, p.getUnitTests().getChildren().length);
		// Inserts the EXEC_SERVER_LOG script, which prints the agency code; the next action's
		// console output must contain that text.
		p.getConnector().execUpdate("", "insert into REVT_AGENCY_SCRIPT (SERV_PROV_CODE, SCRIPT_CODE, SCRIPT_TEXT) values ('PRJ', 'EXEC_SERVER_LOG', ?)",
				new ArrayList<>(List.of("aa.print('log of ' + aa.getServiceProviderCode())")));
		new GetServerLog(v).run();
		Views.waitConsole("log of PRJ");
	}
}
