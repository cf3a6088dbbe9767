/*
 * A history menu entry for one SQL query: the label shows the first 100 characters plus "..." for
 * longer text, while the tooltip keeps the full query that run executes again.
 */
package cyderix.views.actions;

import cyderix.views.QueryView;

import org.eclipse.jface.action.Action;

public class QueryHistory extends Action {
	QueryView	view;

	public QueryHistory(QueryView view, String sql) {
		super(sql.length() > 100 ? (sql.substring(0, 100) + "...") : sql);
		this.view = view;
		setToolTipText(sql);
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/query.png"));
	}

	public void run() {
		// The tooltip doubles as storage for the full SQL, since the label may be cut.
		view.executeQuery(getToolTipText());
	}

}
