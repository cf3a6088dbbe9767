/*
 * An SQL console view: the Run button sends the text to the current project's connector and fills
 * the table from the JSON rows returned. Columns are rebuilt from the first row's keys on every
 * run, and each query, including failing ones, becomes an entry of the History drop-down. The
 * project view is looked up lazily and kept once found.
 */
package cyderix.views;

import com.cyderix.Activator;

import cyderix.api.tree.Project;
import cyderix.views.actions.QueryHistory;
import cyderix.views.console.Console;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * An SQL console: runs the query on the current project's server through its connector, shows the rows in a
 * table, and adds a QueryHistory entry to the History drop-down for each query run.
 */
public class QueryView extends ViewPart {

	public static final String ID = "cyderix.views.QueryView";

	/** The view whose project is queried; found in the page by id when null. */
	public CyderixProjectView projectView;
	Text sql;
	Label message;
	Table table;
	/**
	 * Holds one QueryHistory entry per run, newest added last; the History button builds its
	 * drop-down menu from it.
	 */
	MenuManager history = new MenuManager();

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		sql = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Gives the SQL box a fixed height hint of 60 pixels while the table takes the rest.
		data.heightHint = 60;
		sql.setLayoutData(data);
		message = new Label(parent, SWT.WRAP);
		message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Action run = new Action("Run", Activator.getImageDescriptor("icons/query.png")) {
			public void run() {
				executeQuery(sql.getText());
			}
		};
		run.setToolTipText("Run the query");
		// A drop-down action whose menu comes from the creator below rather than from a run
		// method.
		Action historyAction = new Action("History", IAction.AS_DROP_DOWN_MENU) {};
		historyAction.setToolTipText("Earlier queries");
		historyAction.setMenuCreator(new IMenuCreator() {
			public Menu getMenu(Control parent) {
				return history.createContextMenu(parent);
			}

			// Returning null keeps the history out of menus; it only appears as the toolbar
			// drop-down.
			public Menu getMenu(Menu parent) {
				return null;
			}

			// Disposing the creator also disposes the history menu manager.
			public void dispose() {
				history.dispose();
			}
		});
		IToolBarManager bar = getViewSite().getActionBars().getToolBarManager();
		bar.add(run);
		bar.add(historyAction);
	}

	public void setFocus() {
		sql.setFocus();
	}

	public void executeQuery(String query) {
		sql.setText(query);
		// The entry is added before the query runs, so failing queries are kept in the history
		// too.
		history.add(new QueryHistory(this, query));
		table.removeAll();
		// Old columns are disposed so a query with different columns starts with an empty header.
		for (TableColumn c : table.getColumns())
			c.dispose();
		try {
			JsonArray rows = getProject().getConnector().select(JsonArray.class, query);
			for (JsonElement r : rows) {
				JsonObject o = r.getAsJsonObject();
				// Columns come only from the first row's keys, so a query with no rows leaves the
				// table without columns.
				if (table.getColumnCount() == 0)
					for (String name : o.keySet())
						new TableColumn(table, SWT.NONE).setText(name);
				TableItem item = new TableItem(table, SWT.NONE);
				int i = 0;
				// Cells are filled in key order, so each row is expected to list its keys in the
				// same order as the first; JSON null shows as empty.
				for (Map.Entry<String, JsonElement> v : o.entrySet())
					item.setText(i++, v.getValue().isJsonNull() ? "" : v.getValue().getAsString());
			}
			// Packing after all rows are added sizes each column to its widest value.
			for (TableColumn c : table.getColumns())
				c.pack();
			message.setText(rows.size() + " rows");
		} catch (Exception e) {
			// String.valueOf keeps a null message from failing here; the label then reads "null".
			message.setText(String.valueOf(e.getMessage()));
			Console.error(e);
		}
		// Re-layout lets the wrapped message label grow or shrink to its new text.
		message.getParent().layout();
	}

	private Project getProject() throws Exception {
		// The found view is kept in the field, so later queries skip the page lookup.
		if (projectView == null)
			projectView = (CyderixProjectView) getSite().getPage().findView(ProjectView.ID);
		if (projectView == null)
			throw new Exception("The Cyderix project view is not open");
		return projectView.getProject();
	}
}
