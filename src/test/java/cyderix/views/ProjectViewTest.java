/*
 * UI tests of the project view. createProject starts one server process from project.sql and
 * creates the REST project ViewProject through the wizard, with expressions and modules
 * downloaded. Each test opens a fresh view over that shared project, often adds rows on the server
 * through sql, and drives actions whose dialogs are answered by callbacks registered with
 * Views.onDialog before the action runs. Views.waitFor pumps the event loop until background work
 * shows its result. Rows one test inserts stay on the server for the tests that follow.
 */
package cyderix.views;

import static org.junit.Assert.*;

import cyderix.api.tree.ANode;
import cyderix.api.tree.Project;
import cyderix.api.util.FileUtil;
import cyderix.remote.project.loader.OverrideOptions;
import cyderix.remote.project.loader.ProjectLoaderListener;
import cyderix.remote.project.loader.ProjectOverrider;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.tests.Views;
import cyderix.views.actions.AutoFilterAction;
import cyderix.views.actions.OverrideAndUpdate;
import cyderix.views.actions.RecentProjects;
import cyderix.views.actions.SynchronizeAction;
import cyderix.views.forms.FrmIDEError;

import com.cyderix.Activator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectViewTest {

	private static IProject ip;
	private static IWorkbenchPage page;

	@BeforeClass
	public static void createProject() throws Exception {
		// Stubs.start returns the port the child process reported, giving a loopback base URL with
		// a trailing slash.
		String base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		ip = NewProject.create("ViewProject", "REST", base, true, true);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Activator.getDefault().getPreferenceStore().setValue("ACC_AUTO_CLEAR_CACHE", true);
	}

	private static void sql(ProjectView v, String sql, String... params) throws Exception {
		v.getProject().getConnector().execUpdate("", sql, new ArrayList<>(Arrays.asList(params)));
	}

	private static Project project(ProjectView v) {
		// Returning null instead of throwing lets waitFor conditions keep polling while getProject
		// fails.
		try {
			return v.getProject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Missing or unreadable files read as empty, so assertions and polls compare text without
	 * handling exceptions.
	 */
	static String text(IFile f) {
		try {
			return FileUtil.readFile(f);
		} catch (Exception e) {
			return "";
		}
	}

	static Table table(Composite c) {
		for (Control k : c.getChildren()) {
			// A direct Table child wins; otherwise the first table inside a nested composite, or
			// null when there is none.
			Table t = k instanceof Table ? (Table) k : k instanceof Composite ? table((Composite) k) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** Chooses the entry starting with name in the selection dialog, once its list is filled. */
	private static void choose(Shell s, String name) {
		Table t = table(s);
		for (TableItem i : t.getItems())
			if (i.getText().startsWith(name)) {
				t.setSelection(i);
				Views.press(s, "OK");
				return;
			}
		// No match yet means the list may still be filling, so this retries every 100 ms with no
		// limit of its own.
		s.getDisplay().timerExec(100, () -> choose(s, name));
	}

	/** The tree item with this text, its text made stale. */
	static TreeItem stale(TreeItem[] items, String text) {
		for (TreeItem i : items) {
			TreeItem f = text.equals(i.getText()) ? i : stale(i.getItems(), text);
			if (f != null) {
				// A test then sees whether the view relabels the item, since the name only returns
				// after a refresh.
				f.setText("stale");
				return f;
			}
		}
		return null;
	}

	@Test
	public void theTreeShowsTheLoadedProject() throws Exception {
		ProjectView v = Views.open(ip);
		assertEquals("ViewProject", v.viewer.getTree().getItem(0).getText());
		assertEquals("Building", Views.select(v, "ViewProject", "Building").getName());
		// The event type DragSourceEvent's constructor takes is built reflectively through its
		// no-argument constructor, and its widget is set to the view's tree before it is wrapped.
		Constructor<?> c = DragSourceEvent.class.getConstructors()[0], d = c.getParameterTypes()[0].getDeclaredConstructor();
		d.setAccessible(true);
		Event dnd = (Event) d.newInstance();
		dnd.widget = v.tree;
		DragSourceEvent e = (DragSourceEvent) c.newInstance(dnd);
		// With plain text requested, dragSetData must put the selected node's name, Building, into
		// data.
		e.dataType = TextTransfer.getInstance().getSupportedTypes()[0];
		new DragListener(v).dragSetData(e);
		assertEquals("Building", e.data);
	}

	@Test
	public void refreshReloadsTheSelectedProject() throws Exception {
		ProjectView v = Views.open(ip);
		Project old = v.getProject();
		StructuredViewer pe = (StructuredViewer) page.findView("org.eclipse.ui.navigator.ProjectExplorer").getSite().getSelectionProvider();
		IDE.registerAdapters(); // the explorer's resources and input, as the IDE application gives them
		pe.setInput(ip.getWorkspace().getRoot());
		pe.setSelection(new StructuredSelection(ip), true);
		v.refreshAction.run();
		// The reload completes later, so events are pumped until the view holds a different,
		// non-null Project.
		Views.waitFor(() -> project(v) != old && project(v) != null);
		assertEquals("ViewProject", Activator.getDefault().getPreferenceStore().getString("P_LAST_PROJECT"));
		// Leaves the explorer with no selection for the tests that follow.
		pe.setSelection(StructuredSelection.EMPTY);
	}

	@Test
	public void overrideDownloadsTheChosenPart() throws Exception {
		ProjectView v = Views.open(ip);
		sql(v, "insert into REVT_AGENCY_SCRIPT values ('PRJ', ?, 'New', 'var n;', 'JOHN', null)", "OVERRIDDEN");
		Object root = v.getProject().getRoot();
		// Registered first, so the dialog OverrideAndUpdate opens is answered with Script List.
		Views.onDialog(s -> Views.press(s, "Script List"));
		new OverrideAndUpdate(v).run();
		// Completion is detected by the root node being replaced.
		Views.waitFor(() -> project(v).getRoot() != root);
		assertNotNull(v.getProject().getScripts().getByCode("OVERRIDDEN"));
		assertTrue(text(ip.getFile("conf/scripts.json")).contains("OVERRIDDEN"));
	}

	@Test
	public void anUndeployedIdeScriptOpensItsForm() throws Exception {
		// A second server started from the same data keeps the deletion below away from the shared
		// project.
		String other = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		ProjectView v = Views.open(NewProject.create("NoIdeProject", "REST", other, false, false));
		sql(v, "delete from REVT_AGENCY_SCRIPT where SCRIPT_CODE = ?", "IDE");
		boolean[] shown = { false };
		Views.onDialog(s -> {
			// Records whether the IDE error form is the dialog that opened, then cancels it.
			shown[0] = FrmIDEError.isVisible();
			Views.press(s, "Cancel");
		});
		ProjectOverrider o = new ProjectOverrider("Overriding", v, new OverrideOptions(1));
		o.addJobChangeListener(new ProjectLoaderListener(v));
		o.schedule();
		Views.waitFor(() -> shown[0]);
		// After the cancel, the tree's first row shows a label beginning ERR00001.
		assertTrue(v.viewer.getTree().getItem(0).getText().startsWith("ERR00001"));
	}

	@Test
	public void openScriptsDownloadTheChosenOnes() throws Exception {
		ProjectView v = Views.open(ip);
		sql(v, "insert into REVT_AGENCY_SCRIPT values ('PRJ', ?, 'Opened', 'var o;', 'JOHN', null)", "OPENED");
		Views.onDialog(s -> choose(s, "OPENED"));
		v.openscript.run();
		// The script file already exists when run returns, while scripts.json is only checked
		// after a wait.
		assertEquals("var o;", text(ip.getFile("SCRIPTS/OPENED.js")));
		Views.waitFor(() -> text(ip.getFile("conf/scripts.json")).contains("OPENED"));
		sql(v, "insert into MASTER_SCRIPTS values ('PRJ', ?, '3', 'var m;', 'JOHN', null)", "MASTER");
		// Master scripts are listed as code(version) and saved as code-version.js, here MASTER(3)
		// and MASTER-3.js.
		Views.onDialog(s -> choose(s, "MASTER(3)"));
		v.openMasterScript.run();
		assertEquals("var m;", text(ip.getFile("MASTERSCRIPTS/MASTER-3.js")));
	}

	@Test
	public void addScriptCreatesItOnTheServer() throws Exception {
		ProjectView v = Views.open(ip);
		boolean[] seen = new boolean[2];
		Views.onDialog(s -> {
			seen[0] = NewProject.find(s, "New Script") != null;
			((Text) NewProject.field(s, "Script &Code:")).setText("added_one");
			Views.press(s, "OK");
		});
		v.addScript.run();
		// The typed code added_one ends up upper-cased, as ADDED_ONE.js and on the server.
		assertTrue(seen[0] && ip.getFile("SCRIPTS/ADDED_ONE.js").exists());
		assertNotNull(v.getProject().getConnector().getModificationUserForScript("ADDED_ONE"));
		while (v.tree.getDisplay().readAndDispatch()) // opens the notices first
			;
		// The second run confirms with no code; pressing OK raises an error dialog that the nested
		// handler answers.
		Views.onDialog(s -> {
			Views.onDialog(e -> {
				seen[1] = NewProject.find(e, "Please enter a Script Code") != null;
				Views.press(e, "OK");
			});
			Views.press(s, "OK");
		});
		v.addScript.run();
		assertTrue(seen[1]);
	}

	@Test
	public void addScriptFindsCodesWhateverTheirCase() throws Exception {
		ProjectView v = Views.open(ip);
		// With this event node selected, pressing OK without typing a code must add exactly one
		// child under it.
		ANode n = Views.select(v, "ViewProject", "Building", "Building/Permit/Residential/New", "1 - ApplicationSpecificInfoUpdateAfter (ASIUA)");
		Views.onDialog(s -> Views.press(s, "OK"));
		v.addScript.run();
		assertEquals(1, n.getChildren().length);
		while (v.tree.getDisplay().readAndDispatch())
			;
		sql(v, "insert into REVT_AGENCY_SCRIPT values ('PRJ', ?, 'Old', 'var h;', 'JOHN', null)", "HARBOUR_OLD");
		boolean[] refused = { false };
		Views.onDialog(s -> {
			Views.onDialog(e -> {
				refused[0] = NewProject.find(e, "Script Already Exist, but not downloaded yet") != null;
				Views.press(e, "OK");
			});
			((Text) NewProject.field(s, "Script &Code:")).setText("harbour_old");
			Views.press(s, "OK");
		});
		// harbour_old matches the inserted HARBOUR_OLD only when case is ignored, and the action
		// must refuse it because the script exists on the server but has no local copy.
		v.addScript.run();
		assertTrue(refused[0]);
	}

	@Test
	public void autoFilterAndRecentProjects() throws Exception {
		ProjectView v = Views.open(ip);
		AutoFilterAction a = new AutoFilterAction(v);
		a.setChecked(true);
		a.run();
		v.filter("MISC");
		assertEquals("MISC", v.tree.getFilterControl().getText());
		// Unchecking and running again must clear the filter text.
		a.setChecked(false);
		a.run();
		assertEquals("", v.tree.getFilterControl().getText());
		// The tree now shows only a loading row, so the check below passes only if the
		// recent-projects menu item reloaded ViewProject.
		v.setLoading("none");
		for (MenuItem i : new RecentProjects(v).getMenuCreator().getMenu(v.tree).getItems())
			if (i.getText().equals("ViewProject"))
				i.notifyListeners(SWT.Selection, new Event());
		assertEquals("ViewProject", v.viewer.getTree().getItem(0).getText());
	}

	@Test
	public void synchronizeGroupsTheFilesByStatus() throws Exception {
		ProjectView v = Views.open(ip);
		Project p = v.getProject();
		// MISC is added to favourites unchanged and PF_CLICK with its file overwritten, so
		// synchronize must group them under same and changed.
		p.addToFavorite(p.getScripts().getByCode("MISC"), true);
		FileUtil.saveFile(p.addToFavorite(p.getScripts().getByCode("PF_CLICK"), true), "edited", null);
		new SynchronizeAction(v).run();
		String tree = "";
		for (Object g : p.getRoot().getChildren())
			tree += g + Arrays.toString(((ANode) g).getChildren());
		// Each group prints as name (count) followed by its children, with same before changed.
		assertTrue(tree, tree.matches("same \\(\\d+\\)\\[.*MISC.*changed \\(\\d+\\)\\[.*PF_CLICK.*"));
		assertTrue(v.viewer.getTree().getItem(0).getText().startsWith("same"));
	}

	@Test
	public void fileChangesRefreshTheirNodes() throws Exception {
		ProjectView v = Views.open(ip);
		Project p = v.getProject();
		IFile f = p.addToFavorite(p.getScripts().getByCode("BATCH_NIGHTLY"), false);
		IFile g = p.addToFavorite(p.getScripts().getByCode("INCLUDES_CUSTOM"), false);
		v.viewer.expandToLevel(Views.select(v, "ViewProject", "Scripts"), 2);
		// The wait below passes only when saving the file makes the view relabel this item.
		TreeItem it = stale(v.viewer.getTree().getItems(), "BATCH_NIGHTLY");
		FileUtil.saveFile(f, "edited", null);
		Views.waitFor(() -> it.getText().equals("BATCH_NIGHTLY"));
		IEditorPart ed = page.openEditor(new FileEditorInput(g), "org.eclipse.ui.DefaultTextEditor");
		// With the part listeners attached, editing in the editor must relabel the node at once,
		// checked right after setText.
		CyderixPartListeners.attach(v, ed);
		TreeItem inc = stale(v.viewer.getTree().getItems(), "INCLUDES_CUSTOM");
		((StyledText) ed.getAdapter(Control.class)).setText("dirty");
		assertEquals("INCLUDES_CUSTOM", inc.getText());
		page.closeEditor(ed, false);
		// After dispose, saving the file must no longer refresh the tree, so the label stays
		// stale.
		v.dispose();
		while (Display.getCurrent().readAndDispatch())
			;
		TreeItem closed = stale(v.viewer.getTree().getItems(), "BATCH_NIGHTLY");
		FileUtil.saveFile(f, "closed", null);
		while (Display.getCurrent().readAndDispatch())
			;
		assertEquals("stale", closed.getText());
	}

	@Test
	public void theLoadingRowHasAnEmptyContextMenu() throws Exception {
		ProjectView v = Views.open(ip);
		v.setLoading("Loading ViewProject ...");
		v.viewer.setSelection(new StructuredSelection("Loading ViewProject ..."));
		// fillContextMenu is private; with the loading row selected it must add no menu items.
		Method fill = ProjectView.class.getDeclaredMethod("fillContextMenu", IMenuManager.class);
		fill.setAccessible(true);
		MenuManager menu = new MenuManager();
		fill.invoke(v, menu);
		assertEquals(0, menu.getItems().length);
	}
}
