/*
 * Builds a workspace project against a stub server seeded from project.sql and checks the node
 * tree reloaded from it. It also checks the dialogs that nodes open, the editing of project
 * settings, favorites and the scripts cache. The shared project is created once for the class, and
 * each test reloads it through load(). Files saved by one test therefore remain for the others.
 */
package cyderix.api.tree;

import static org.junit.Assert.*;

import cyderix.api.releases.Note;
import cyderix.api.releases.NoteType;
import cyderix.api.releases.OperationType;
import cyderix.api.releases.ReleaseNote;
import cyderix.api.util.FileUtil;
import cyderix.remote.Script;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectTest {

	private static String base;
	private static IProject ip;

	@BeforeClass
	public static void createProject() throws Exception {
		base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		ip = NewProject.create("TreeProject", "REST", base, true, true);
	}

	private static Project load(IProject ip) throws Exception {
		Project p = Project.load(ip);
		// A Root is built over each loaded project before the tests walk the tree, and
		// treeFromRootDown reaches it through getRoot().
		new Root(p, null);
		return p;
	}

	private static String text(IFile f) throws Exception {
		// getContents(true) reads the file even when the workspace is out of sync with the file
		// system.
		return IOUtils.toString(f.getContents(true), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the first child with exactly this name. If there is none, the test fails with that
	 * name.
	 */
	private static ANode child(INode n, String name) throws Exception {
		for (Object c : n.getChildren())
			if (((ANode) c).getName().equals(name))
				return (ANode) c;
		throw new AssertionError(name + " not found");
	}

	private static String value(TitleAreaDialog d, String label) {
		return ((Text) NewProject.field(d.getShell(), label)).getText();
	}

	private static void press(TitleAreaDialog d, String button) {
		// Firing Selection on the button found by its text acts as a click without a user event
		// loop.
		NewProject.find(d.getShell(), button).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void treeFromRootDown() throws Exception {
		Project p = load(ip);
		// Adding favorites with false leaves an existing local file unchanged, as
		// addToFavoriteWritesTheServersText shows. The favorites then appear under Scripts in the
		// tree.
		for (String code : new String[] { "ASA:Building/Permit/Residential/New", "INCLUDES_CUSTOM", "BATCH_NIGHTLY", "PF_LOAD",
				"PF_CLICK", "IDE", "MISC" })
			p.addToFavorite(p.getScripts().getByCode(code), false);
		// The folder may remain from earlier runs in the same workspace, so it is created only
		// when missing. The test file then shows under Unit Tests.
		if (!ip.getFolder("JUNIT").exists())
			ip.getFolder("JUNIT").create(true, true, null);
		FileUtil.saveFile(ip.getFile("JUNIT/MISC.test.js"), "eval(getScriptText('MISC'));", null);
		// A release R1 with one UPDATE note on MISC is saved, and then the project is reloaded so
		// the tree reflects what was written.
		ReleaseNote r = new ReleaseNote(p.getReleaseNotes(), "R1");
		p.getReleaseNotes().add(r);
		r.addNote(new Note(NoteType.Scripts, OperationType.UPDATE, "MISC", ""));
		r.save();
		p = load(ip);
		Root root = p.getRoot();
		assertSame(p, root.getChildren()[0]);
		String events = "\t\t\t1 - ApplicationSpecificInfoUpdateAfter (ASIUA)\n\t\t\t1 - ApplicationSubmitAfter (ASA)\n"
				+ "\t\t\t\tASA:Building/Permit/Residential/New\n\t\t\t1 - ApplicationSubmitBefore (ASB)\n"
				+ "\t\t\t1 - WorkflowTaskUpdateAfter (WTUA)\n";
		// getTreeText(0) puts one tab per depth level before each node name. The project is at
		// depth 0, and a record's event script such as ASA:Building/Permit/Residential/New sits
		// four tabs deep.
		assertEquals("TreeProject\n\tBuilding\n\t\tBuilding/Permit/Residential/New\n" + events
				+ "\t\t\t2 - Page Flow (PF_BLD)\n\t\t\t\t1 - Details\n\t\t\t\t\t1 - Owner\n\t\t\t\t\t\t1 - On Load\n"
				+ "\t\t\t\t\t\t\tPF_LOAD\n\t\t\t\t\t\t2 - On Before Click\n\t\t\t\t\t\t\tPF_CLICK\n\t\t\t\t\t\t3 - On After Click\n"
				+ "\t\t\t3 - ASI\n\t\t\t\tForm\n\t\t\t\t\tonLoad\n\t\t\t\t\tonSubmit\n\t\t\t\tGENERAL\n\t\t\t\t\tArea (sqft)\n"
				+ "\t\t\t4 - ASIT\n\t\t\t\tCONTRACTORS\n\t\t\t\t\tForm\n\t\t\t\t\t\tonLoad\n\t\t\t\t\t\tonSubmit\n\t\t\t\t\tName\n"
				+ "\tExpressions\n\t\tA_LAST\n\t\tB_FIRST\n"
				+ "\tRelease Notes\n\t\tR1\n\t\t\tScripts\n\t\t\t\tUPDATE MISC\n"
				+ "\tScripts\n\t\t1 - Libraries\n\t\t\tINCLUDES_CUSTOM\n\t\t2 - Batch Jobs\n\t\t\tBATCH_NIGHTLY\n"
				+ "\t\t3 - Pageflow\n\t\t\tPF_CLICK\n\t\t\tPF_LOAD\n\t\t4 - Others\n\t\t\tIDE\n\t\t\tMISC\n"
				+ "\t\tASA (ApplicationSubmitAfter)\n\t\t\tNew\n\t\t\t\tASA:Building/Permit/Residential/New\n"
				+ "\tServer " + base + "\n\tUnit Tests\n\t\tMISC.test.js\n", p.getTreeText(0));
		// The Expressions node's children come in the order B_FIRST then A_LAST, while the tree
		// text above lists A_LAST first.
		Object[] expressions = child(p, "Expressions").getChildren();
		assertEquals("B_FIRST", ((ExpressionNode) expressions[0]).getName());
		assertEquals("A_LAST", ((ExpressionNode) expressions[1]).getName());
		assertTrue(child(child(p, "Scripts"), "1 - Libraries").getChildren()[0] instanceof IncludeNode);
	}

	@Test
	public void dialogsShowTheNodesValues() throws Exception {
		Project p = load(ip);
		// With blocking off, open() returns at once, so the test can read the fields before
		// closing the dialog.
		TitleAreaDialog d = p.getDialog();
		d.setBlockOnOpen(false);
		d.open();
		// The dialog shows the settings the project was created with, and its BIZ Url is the
		// stub's base URL.
		assertEquals("PRJ", value(d, "&Agency:"));
		assertEquals(base, value(d, "&BIZ Url:"));
		d.close();

		RecordNode record = (RecordNode) child(child(p, "Building"), "Building/Permit/Residential/New");
		d = record.getDialog();
		d.setBlockOnOpen(false);
		d.open();
		assertEquals("Home Permit", value(d, "Alias"));
		assertEquals("R100", value(d, "REF#ID"));
		d.close();

		// The script node is built directly from the cached script rather than found in the tree.
		d = new ScriptNode(p, p.getScripts().getByCode("BATCH_NIGHTLY")).getDialog();
		d.setBlockOnOpen(false);
		d.open();
		assertEquals("Nightly batch", value(d, "Label"));
		assertEquals("Nightly", value(d, "Used in Daily Batch"));
		assertEquals("No", value(d, "Used in ACA?"));
		d.close();
	}

	@Test
	public void frmProjectRefusesHttpAndSavesEditedSettings() throws Exception {
		// A separate project keeps these edits away from the shared one.
		IProject own = NewProject.create("FormProject", "REST", base, false, false);
		TitleAreaDialog d = load(own).getDialog();
		d.setBlockOnOpen(false);
		d.open();
		Combo connector = (Combo) NewProject.field(d.getShell(), "&Connector");
		// Choosing HTTP and pressing OK leaves the dialog open with the deprecation message, and
		// the saved connector type stays REST.
		connector.setText("HTTP");
		press(d, "OK");
		assertEquals("HTTP connector is deprecated, please use other connector type", d.getMessage());
		assertEquals("REST", Project.load(own).getSettings().getConnectorType());

		// With REST restored, OK closes the dialog and writes the edited user and read-only flag,
		// as a fresh load shows.
		connector.setText("REST");
		((Text) NewProject.field(d.getShell(), "&Username:")).setText("EDITOR");
		((Button) NewProject.field(d.getShell(), "Read Only Mode")).setSelection(true);
		press(d, "OK");
		assertEquals(Window.OK, d.getReturnCode());
		assertEquals("EDITOR", Project.load(own).getSettings().getUser());
		assertTrue(Project.load(own).getSettings().isReadOnly());
	}

	@Test
	public void addToFavoriteWritesTheServersText() throws Exception {
		Project p = load(ip);
		Script misc = p.getScripts().getByCode("MISC");
		// true writes the server's text into the local file. false keeps a local edit, and true
		// again overwrites it with the server's text.
		IFile f = p.addToFavorite(misc, true);
		assertEquals("function misc() { return 42; }", text(f));
		assertNotNull(((EventsNode) child(p, "Scripts")).getScript("MISC"));
		FileUtil.saveFile(f, "local edit", null);
		p.addToFavorite(misc, false);
		assertEquals("local edit", text(f));
		p.addToFavorite(misc, true);
		assertEquals("function misc() { return 42; }", text(f));
	}

	@Test
	public void addScriptAndSaveScriptsCacheSurviveAReload() throws Exception {
		Project p = load(ip);
		// The added script reaches a fresh load through the cache written by saveScriptsCache.
		p.addScript(new Script("NEW_ONE", "New one", "ADMIN", ""));
		p.saveScriptsCache(null);
		assertEquals("New one", load(ip).getScripts().getByCode("NEW_ONE").getLabel());
	}
}
