/*
 * Tests the actions offered on a project node of the project view, all against one REST project
 * created on a locally started server. Each test selects a tree path, builds an action with the
 * view and calls run. When an action opens a modal dialog, answer schedules a polling timer
 * beforehand, because run does not return until that dialog closes. Results are read back from
 * workspace files, the active editor, the log view's table, or a log file whose path comes from an
 * environment variable. The server, view and project are static and shared by all tests.
 */
package cyderix.views.actions;

import static org.junit.Assert.*;

import cyderix.api.factory.ProjectSettings;
import cyderix.api.tree.Project;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.tests.Views;
import cyderix.views.LogView;
import cyderix.views.ProjectView;
import cyderix.views.forms.FrmLogDetails;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Project node's entries: OpenInBrowser, GenerateAutoComplete, OpenServerLog with LogView, Search, PublishAction, ImportWkfFromXls, OpenTemplate. */
public class ProjectActionsTest {

	/**
	 * Serves as both the workspace project name and the root label in tree selections.
	 */
	static final String NAME = "ActionsProject";
	static String base;
	static ProjectView v;
	static Project p;

	@BeforeClass
	public static void open() throws Exception {
		base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		v = Views.open(NewProject.create(NAME, "REST", base, true, true));
		p = v.getProject();
	}

	/** Runs first, then presses the button, on the next visible shell where it is enabled (a dialog the action waits on). */
	static void answer(String button, Consumer<Shell> first) {
		Display d = Display.getCurrent();
		// The check runs from a timer, so the dialog's own event loop drives it. It retries every
		// 100 ms until a matching shell appears and never stops on its own.
		d.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : d.getShells())
					if (s.isVisible() && NewProject.find(s, button) != null && NewProject.find(s, button).isEnabled()) {
						first.accept(s);
						Views.press(s, button);
						return;
					}
				d.timerExec(100, this);
			}
		});
	}

	@Test
	public void openInBrowserHandsTheServerUrlToCmd() throws Exception {
		// CYDERIX_BROWSER_LOG must be set. The file is deleted first so waitFor only sees output
		// from this run.
		File log = new File(System.getenv("CYDERIX_BROWSER_LOG"));
		log.delete();
		Views.select(v, NAME);
		new OpenInBrowser(v).run();
		Views.waitFor(() -> log.length() > 0);
		// The log must hold exactly the base URL followed by one newline.
		assertEquals(base + "\n", Files.readString(log.toPath()));
	}

	@Test
	public void generateAutoCompleteWritesTheServersAaFunctions() throws Exception {
		new GenerateAutoComplete(v).run();
		String js = Files.readString(p.getWorkspaceProject().getFile("aa.js").getLocation().toFile().toPath());
		assertTrue(js, js.startsWith("var aa = {\"print\":function(){}") && js.contains("\"db\":{\"select\":function(){}"));
	}

	@Test
	public void openServerLogListsTheLogAndARowOpensItsDetails() throws Exception {
		LogView log = (LogView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(LogView.ID);
		// The log view fetches the log of the project this view holds.
		log.projectView = v;
		Views.select(v, NAME);
		new OpenServerLog(v).run();
		assertEquals(2, log.table.getItemCount());
		assertEquals("ERROR|2|PF_LOAD|2024-04-01 09:05:00", String.join("|", log.table.getItem(0).getText(0),
				log.table.getItem(0).getText(1), log.table.getItem(0).getText(2), log.table.getItem(0).getText(3)));
		// Filled inside the details dialog: the shell's data object, then the LINE field after
		// Previous and Next are pressed.
		Object[] opened = new Object[2];
		answer("OK", s -> {
			opened[0] = s.getData();
			for (String b : new String[] { "Previous", "Next" }) // at the oldest row, Next moves at once
				NewProject.find(s, b).notifyListeners(SWT.MouseDown, new Event());
			opened[1] = ((Text) NewProject.field(s, "LINE")).getText();
		});
		// A DefaultSelection event naming row 1 stands for a double click on the second row, which
		// opens the details dialog answered above.
		Event e = new Event();
		e.item = log.table.getItem(1);
		log.table.notifyListeners(SWT.DefaultSelection, e);
		assertTrue(opened[0] instanceof FrmLogDetails);
		assertEquals("2", opened[1]);
	}

	@Test
	public void searchListsTheScriptsContainingTheWordsAndOpensThem() throws Exception {
		// The nested answer is registered only after the words are typed, so it waits for the
		// result list that follows and confirms it unchanged.
		answer("OK", s -> {
			((Text) NewProject.field(s, "Scripts whose code or text contains:")).setText("misc()");
			answer("OK", list -> {});
		});
		new Search(v).run();
		// Confirming the list downloads MISC into SCRIPTS and makes it the active editor.
		assertTrue(p.getWorkspaceProject().getFile("SCRIPTS/MISC.js").exists());
		assertEquals("MISC.js", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getTitle());
	}

	@Test
	public void publishCopiesTheChosenFilesOrAllIntoTheSccsProject() throws Exception {
		IProject sccs = ResourcesPlugin.getWorkspace().getRoot().getProject("Sccs");
		sccs.create(null);
		sccs.open(null);
		// sccsProject is written through reflection with access checks turned off, so publishing
		// targets the Sccs workspace project.
		Field f = ProjectSettings.class.getDeclaredField("sccsProject");
		f.setAccessible(true);
		f.set(p.getSettings(), "Sccs");
		// Two favourites give publish more files than the one selected.
		p.addToFavorite(p.getScripts().getByCode("PF_LOAD"), false);
		p.addToFavorite(p.getScripts().getByCode("ASA:Building/Permit/Residential/New"), false);
		// With one script selected, only that file is published, so the second file must still be
		// absent.
		Views.select(v, NAME, "Scripts", "1 - Pageflow", "PF_LOAD");
		answer("&Yes", s -> {});
		new PublishAction(v).run();
		Views.waitFor(() -> sccs.getFile("SCRIPTS/PF_LOAD.js").exists());
		assertFalse(sccs.getFile("SCRIPTS/ASA_Building_Permit_Residential_New.js").exists());
		// Selecting the project root publishes every favourite. The ':' and '/' in the record-type
		// script's code become '_' in its file name.
		Views.select(v, NAME);
		answer("&Yes", s -> {});
		new PublishAction(v).run();
		Views.waitFor(() -> sccs.getFile("SCRIPTS/ASA_Building_Permit_Residential_New.js").exists());
	}

	@Test
	public void importWkfFromXlsNamesTheWorkflowAfterTheRecordTypeOnly() throws Exception {
		String[] names = new String[2];
		for (int i = 0; i < 2; i++) {
			// n is a final copy of i for the lambda.
			int n = i;
			// Cancel is pressed only after the Workflow Name field has been read, so no import
			// takes place.
			answer("Cancel", s -> names[n] = ((Text) NewProject.field(s, "Workflow Name")).getText());
			Views.select(v, i == 0 ? new String[] { NAME } : new String[] { NAME, "Building", "Building/Permit/Residential/New" });
			new ImportWkfFromXls(v).run();
		}
		// With only the project selected the name is empty. For Building/Permit/Residential/New
		// only the last segment follows "WF_".
		assertArrayEquals(new String[] { "", "WF_New" }, names);
	}

	@Test
	public void openTemplateShowsTheNamedTemplate() throws Exception {
		// Inserts template T1 on the server through a script the connector runs, so the lookup
		// below can find it.
		p.getConnector().execScript("aa.db.update(\"insert into TEMPLATES values ('PRJ', 'T1', 'On issue', 'Issued', 'Dear', 'SMS')\")", true);
		String[] description = new String[1];
		answer("OK", s -> {
			((Text) NewProject.field(s, "Template name")).setText("T1");
			// Registered inside the first answer, so it waits for the second dialog, the one that
			// shows the template found by name.
			answer("OK", t -> description[0] = ((Text) NewProject.field(t, "Description")).getText());
		});
		new OpenTemplate(v).run();
		assertEquals("On issue", description[0]);
	}
}
