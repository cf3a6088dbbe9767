/*
 * Drives the workbench query view against a local server started once for the class. The server's
 * port builds the base URL of a new REST project, which is opened in a project view and linked to
 * the query view. Tests run SQL in three ways: typing into the view's text field and running its
 * first toolbar action, calling executeQuery, or rerunning a history menu entry. Each then
 * compares a flattened text of the result table. The view is static and shared, so each check
 * reads the table left by the last query run.
 */
package cyderix.views;

import static org.junit.Assert.*;

import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.tests.Views;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryViewTest {

	private static QueryView v;

	@BeforeClass
	public static void openView() throws Exception {
		// The port returned by Stubs.start goes into a loopback URL that ends in a slash.
		String base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		v = (QueryView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(QueryView.ID);
		// Queries run through the linked project view, so it is assigned right after the view is
		// shown.
		v.projectView = Views.open(NewProject.create("QueryProject", "REST", base, true, true));
	}

	private static void run(IContributionItem item) {
		((ActionContributionItem) item).getAction().run();
	}

	/**
	 * Writes each column header followed by a space, then every cell of every row with a leading
	 * '|'. For example, headers SCRIPT_CODE and REC_FUL_NAM with rows (IDE, ADMIN) and (MISC,
	 * JOHN) give "SCRIPT_CODE REC_FUL_NAM |IDE|ADMIN|MISC|JOHN". A table with no columns and no
	 * rows gives "".
	 */
	private static String shown() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < v.table.getColumnCount(); i++)
			s.append(v.table.getColumn(i).getText()).append(' ');
		for (int r = 0; r < v.table.getItemCount(); r++)
			for (int i = 0; i < v.table.getColumnCount(); i++)
				s.append('|').append(v.table.getItem(r).getText(i));
		return s.toString();
	}

	@Test
	public void aTypedQueryShowsItsRowsAndColumns() {
		v.sql.setText("select SCRIPT_CODE, REC_FUL_NAM from REVT_AGENCY_SCRIPT where REC_FUL_NAM <> 'JANE' order by 1");
		// run casts toolbar item 0 to ActionContributionItem, so that item must be backed by an
		// action.
		run(v.getViewSite().getActionBars().getToolBarManager().getItems()[0]);
		assertEquals("SCRIPT_CODE REC_FUL_NAM |IDE|ADMIN|MISC|JOHN", shown());
		v.sql.setText("select count(*) as N from EVENTS");
		run(v.getViewSite().getActionBars().getToolBarManager().getItems()[0]);
		assertEquals("N |4", shown());
	}

	@Test
	public void aHistoryEntryRunsItsQueryAgain() {
		v.executeQuery("select MODULE_NAME from MODULES");
		v.executeQuery("select 1 as ONE");
		IContributionItem[] items = v.history.getItems();
		// The entry second from the end must rerun the MODULE_NAME query for the next assertion to
		// hold.
		run(items[items.length - 2]);
		assertEquals("MODULE_NAME |Building", shown());
		// Rerunning an entry adds a new history entry rather than reusing the old one.
		assertEquals(items.length + 1, v.history.getItems().length);
	}

	@Test
	public void anSqlErrorShowsTheServersError() {
		v.executeQuery("select * from NO_SUCH_TABLE");
		assertTrue(v.message.getText(), v.message.getText().contains("Table \"NO_SUCH_TABLE\" not found"));
		// After a failed query the table has neither columns nor rows.
		assertEquals("", shown());
	}
}
