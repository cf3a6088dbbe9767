/*
 * Tests actions on script and expression nodes of a REST project view. A second project,
 * OtherServer, points at the same local server and serves as the other-server compare target.
 * Three scripts are made favourites so they appear under Scripts, where script finds and selects
 * them. write saves local edits where each node type keeps its file. Tests then run an action and
 * check the server through the connector, local files, or the active editor. All tests share one
 * server and project, and some change MISC or remove favourites.
 */
package cyderix.views.actions;

import static org.junit.Assert.*;

import cyderix.api.factory.ProjectSettings;
import cyderix.api.releases.ReleaseNote;
import cyderix.api.tree.ANode;
import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.api.util.FileUtil;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.tests.Views;
import cyderix.views.ProjectView;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptActionsTest {

	private static ProjectView v;
	private static Project p, other;
	private static IProject ip;

	@BeforeClass
	public static void open() throws Exception {
		String base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		// Loaded without a view; it is used only as a compare target.
		other = Project.load(NewProject.create("OtherServer", "REST", base, true, false));
		ip = NewProject.create("ScriptActions", "REST", base, true, false);
		v = Views.open(ip);
		p = v.getProject();
		for (String c : new String[] { "MISC", "BATCH_NIGHTLY", "INCLUDES_CUSTOM" })
			p.addToFavorite(p.getScripts().getByCode(c), false);
		p.getReleaseNotes().add(new ReleaseNote(p.getReleaseNotes(), "R1"));
		// The refresh makes the new favourites and release R1 appear in the tree.
		v.refresh(p);
	}

	/** Selects the favourite script with this code. */
	private static ScriptNode script(String code) throws Exception {
		// The children of Scripts are groups, and their children are script nodes whose toString
		// is the code.
		for (Object g : Views.select(v, "ScriptActions", "Scripts").getChildren())
			for (Object n : ((ANode) g).getChildren())
				if (n.toString().equals(code)) {
					v.viewer.setSelection(new StructuredSelection(n));
					return (ScriptNode) v.viewer.getStructuredSelection().getFirstElement();
				}
		// Raised when the code is not listed. removeLocalDeletesTheFile expects this error type.
		throw new AssertionError(code);
	}

	private static IEditorPart editor() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	/**
	 * Searches depth first and returns the first Table among the descendants of c, or null.
	 */
	private static Table table(Composite c) {
		for (Control k : c.getChildren()) {
			Table t = k instanceof Table ? (Table) k : k instanceof Composite ? table((Composite) k) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	private static IFile write(ANode n, String text) throws Exception {
		// Script nodes map to SCRIPTS/, any other node to EXPRESSIONS/, named by the node's
		// toString plus ".js".
		IFile f = ip.getFile((n instanceof ScriptNode ? "SCRIPTS/" : "EXPRESSIONS/") + n + ".js");
		FileUtil.saveFile(f, text, null);
		return f;
	}

	@Test
	public void doubleClickDownloadsAndOpensTheFile() throws Exception {
		Views.select(v, "ScriptActions", "Expressions", "B_FIRST");
		new DoubleClickAction(v).run();
		IFile f = ip.getFile("EXPRESSIONS/B_FIRST.js");
		assertEquals("var b = 1;", FileUtil.readFile(f));
		assertEquals(f, editor().getEditorInput().getAdapter(IFile.class));
	}

	@Test
	public void commitSavesScriptsAndExpressions() throws Exception {
		ScriptNode n = script("MISC");
		write(n, "var m = 2;");
		new CommitAction(v).run();
		assertEquals("var m = 2;", p.getConnector().getScriptData("MISC"));
		// After a commit the local file no longer counts as changed.
		assertFalse(n.isChanged(ip));
		write(Views.select(v, "ScriptActions", "Expressions", "A_LAST"), "var a = 3;");
		new CommitAction(v).run();
		write(Views.select(v, "ScriptActions", "Expressions", "A_LAST"), "var a = ;");
		// The broken script makes commit open a dialog, and closing it leaves the server text at
		// the last good commit.
		Views.onDialog(s -> s.close());
		new CommitAction(v).run();
		assertEquals("var a = 3;", p.getConnector().getExpression("A_LAST").getScriptText());
	}

	@Test
	public void compressCommitsWithoutComments() throws Exception {
		write(script("MISC"), "// c\n  var y = '//'; /* x */\n\nvar z;\n");
		new CompressAction(v).run();
		// Compress removes line and block comments, indentation, blank lines and the final newline
		// before committing. It keeps '//' inside a string literal.
		assertEquals("var y = '//';\nvar z;", p.getConnector().getScriptData("MISC"));
	}

	@Test
	public void getLatestAndMarkAsMerged() throws Exception {
		ScriptNode n = script("MISC");
		IFile f = write(n, "local");
		// An outdated stored date must not stop MarkAsMerged from leaving the node merged and
		// unchanged.
		f.setPersistentProperty(ScriptNode.MODIFICATION_DATE, "old");
		new MarkAsMerged(v).run();
		assertTrue(n.isMarkedAsMerged() && !n.isChanged(ip));
		// GetLatest asks before it overwrites the local edit, and Yes replaces the file with the
		// server text.
		Views.onDialog(s -> Views.press(s, "&Yes"));
		new GetLatest(v).run();
		assertEquals(p.getConnector().getScriptData("MISC"), FileUtil.readFile(f));
	}

	@Test
	public void compareOpensTheCompareEditor() throws Exception {
		IProject sccs = ip.getWorkspace().getRoot().getProject("ScriptSCCS");
		sccs.create(null);
		sccs.open(null);
		FileUtil.saveFile(sccs.getFile("SCRIPTS/MISC.js"), "sccs", null);
		ProjectSettings s = p.getSettings();
		// The settings are rebuilt from the current ones with ScriptSCCS passed in, so
		// CompareWithSCCS reads ScriptSCCS/SCRIPTS/MISC.js.
		p.setSettings(new ProjectSettings(s.getName(), s.getUrl(), s.getAgency(), s.getUser(), s.getPassword(), s.getAaUrl(),
				s.getConnectorType(), s.getBizurl(), false, s.getGateway(), s.getAccessKey(), null, false, "ScriptSCCS", null));
		// Two writes in a row, so the file has an earlier local state to compare against.
		write(script("MISC"), "v1");
		write(script("MISC"), "v2");
		for (Action a : new Action[] { new CompareWithServer(v), new CompareWithLocal(v), new CompareWithSCCS(v),
				new CompareWithOtherServer(v, other) }) {
			a.run();
			// Each compare editor is titled with its action's tooltip plus ": MISC".
			assertEquals(a.getToolTipText() + ": MISC", ((CompareEditorInput) editor().getEditorInput()).getTitle());
		}
	}

	@Test
	public void removeScriptDeletesOnTheServer() throws Exception {
		ScriptNode n = script("BATCH_NIGHTLY");
		Views.onDialog(s -> Views.press(s, "&Yes"));
		new RemoveScript(v).run();
		// A null modification user means the server no longer has the script.
		assertNull(p.getConnector().getModificationUserForScript("BATCH_NIGHTLY"));
		assertFalse(n.getEditableFile(ip).exists());
		assertEquals(2, Views.select(v, "ScriptActions", "Scripts").getChildren().length);
	}

	@Test
	public void removeLocalDeletesTheFile() throws Exception {
		ScriptNode n = script("INCLUDES_CUSTOM");
		Views.onDialog(s -> Views.press(s, "&Yes"));
		new RemoveLocalAction(v).run();
		assertFalse(n.getEditableFile(ip).exists());
		// Deleting the local file also drops the script from the listed favourites, so script
		// throws.
		assertThrows(AssertionError.class, () -> script("INCLUDES_CUSTOM"));
	}

	@Test
	public void exportWritesHtml() throws Exception {
		script("MISC");
		new Export(v).run();
		assertTrue(FileUtil.readFile(ip.getFile("EXPORT/MISC.html")).contains("<li>MISC"));
	}

	@Test
	public void disableExpression() throws Exception {
		Views.select(v, "ScriptActions", "Expressions", "B_FIRST");
		new DisableExpression(v).run();
		// Disabling sets the expression's record status to "I".
		assertEquals("I", p.getConnector().getExpression("B_FIRST").getRecStatus());
	}

	@Test
	public void unitTestAndReleaseNotes() throws Exception {
		script("MISC");
		new AddScriptUnitTest(v).run();
		assertTrue(ip.getFile("JUNIT/MISC.test.js").exists());
		ReleaseNote r = p.getReleaseNotes().getRelease("R1");
		Views.onDialog(s -> {
			// The release picker fills its table asynchronously, so events are pumped until it has
			// rows before the first is picked.
			while (table(s).getItemCount() == 0)
				s.getDisplay().readAndDispatch();
			table(s).select(0);
			Views.press(s, "OK");
		});
		new AddToReleaseNote(v).run();
		Views.select(v, "ScriptActions", "Release Notes", "R1");
		boolean[] open = new boolean[1];
		// The first OK, with Name still empty, must leave the dialog open, as open[0] records.
		// Typing A_LAST and pressing OK again completes the add.
		Views.onDialog(s -> {
			Views.press(s, "OK");
			open[0] = !s.isDisposed();
			((Text) NewProject.field(s, "Name")).setText("A_LAST");
			Views.press(s, "OK");
		});
		new AddToReleaseNote(v).run();
		assertTrue(open[0]);
		// R1 ends with an ExpressionBuilder group and a Scripts group, one from each add.
		assertEquals("[ExpressionBuilder, Scripts]", java.util.Arrays.toString(r.getChildren()));
	}
}
