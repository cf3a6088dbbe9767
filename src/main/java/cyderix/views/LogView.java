/*
 * A table of server log rows. getLog fetches the rows as JSON with the token of the project's
 * connector, replaces the stored data set and rebuilds the table rows; double-clicking a row opens
 * its details together with the whole data set.
 */
package cyderix.views;

import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;
import cyderix.views.forms.FrmLogDetails;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * The log rows of a Cyderix server in a table; double-clicking a row shows it in FrmLogDetails.
 */
public class LogView extends ViewPart {

	public static final String ID = "cyderix.views.LogView";
	/**
	 * These names are both the column headers and the keys read from each row, and their order
	 * sets the cell index.
	 */
	private static final String[] COLUMNS = { "LEVEL", "LINE", "SOURCE", "TIME", "THREAD", "MESSAGE", "DETAILS" };

	/** The view whose project's connector signs the log requests; when null, the workbench's ProjectView. */
	public CyderixProjectView projectView;
	public Table table;
	private DataSet data = new DataSet();

	public void createPartControl(Composite parent) {
		table = new Table(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		for (String c : COLUMNS) {
			TableColumn col = new TableColumn(table, SWT.NONE);
			col.setText(c);
			// MESSAGE is given four times the width of the other columns.
			col.setWidth(c.equals("MESSAGE") ? 400 : 100);
		}
		// DefaultSelection fires on double-click or Enter; each item carries its Row as data, set
		// in getLog.
		table.addListener(SWT.DefaultSelection, e -> new FrmLogDetails(table.getShell(), (Row) e.item.getData(), data).open());
	}

	public void setFocus() {
		table.setFocus();
	}

	/** Lists the log of the server at serverUrl (ending with "/"), newest first, read with the project's token. */
	public void getLog(String serverUrl) throws Exception {
		// The project view is found in the page when none was set; its project's connector
		// supplies the token.
		CyderixProjectView v = projectView != null ? projectView : (CyderixProjectView) getSite().getPage().findView(ProjectView.ID);
		String token = v.getProject().getConnector().getToken();
		// The token is URL-encoded so it stays one query parameter.
		URL url = new URL(serverUrl + "apis/v4/log?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8));
		JsonObject res = JsonParser.parseString(IOUtils.toString(url, StandardCharsets.UTF_8)).getAsJsonObject();
		// The reply is a JSON object whose status must be 200; otherwise its message becomes the
		// exception, and the table and data keep their earlier rows.
		if (res.get("status").getAsInt() != 200)
			throw new IOException(res.get("message").getAsString());
		// Replaced before the table is rebuilt, so the details form always gets the rows now
		// shown.
		data = new Gson().fromJson(res.get("result"), DataSet.class);
		table.removeAll();
		for (Row r : data) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(r);
			// A column missing from a row shows as an empty cell rather than "null".
			for (int i = 0; i < COLUMNS.length; i++)
				item.setText(i, Objects.toString(r.get(COLUMNS[i]), ""));
		}
		// The view's description shows which server the rows came from.
		setContentDescription(serverUrl);
	}
}
