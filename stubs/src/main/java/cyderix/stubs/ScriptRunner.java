/*
 * Each run opens its own connection to a named in-memory H2 database that outlives the connection,
 * publishes it in CONN, and turns this runner into the script's aa object through the AA factory,
 * which turns most arguments into strings and sends database parameters as a JSON array. Values
 * set through aa.env land in values, where a whole, finite Double becomes a Long, so 3.0 is stored
 * as 3. select returns rows as JSON objects keyed by upper-cased column labels, with timestamps
 * formatted to the second.
 */
package cyderix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN: runs a server script in Rhino with the "aa" object on its own H2 connection (one transaction per run).
 * Rolls back unless commit is asked and the script neither threw nor set ERROR.
 */
public class ScriptRunner {

	public static final String DB_URL = "jdbc:h2:mem:cyderix;DB_CLOSE_DELAY=-1";
	/** The connection of the run on the current thread (read by CachedService). */
	public static final ThreadLocal<Connection> CONN = new ThreadLocal<>();
	public static String serverUrl = "";

	static final String AA = "function(h){var s=function(v){return v==null?null:String(v)};"
		+ "var p=function(a){return JSON.stringify((a||[]).map(s))};return {"
		+ "print:function(x){h.print(String(x))},getOutput:function(){return String(h.output())},"
		+ "getServiceProviderCode:function(){return String(h.agency())},getAuditID:function(){return String(h.user())},"
		+ "getServerURL:function(){return String(h.url())},"
		+ "env:{getValue:function(n){return String(h.get(String(n)))},"
		+ "setValue:function(n,v){h.set(String(n),typeof v=='boolean'||typeof v=='number'?v:s(v))}},"
		+ "db:{select:function(q,a){return JSON.parse(String(h.select(String(q),p(a))))},"
		+ "update:function(q,a){return Number(h.update(String(q),p(a)))}}}}";

	/** The server's getScriptText(code): a stored script's text through the script cache, "" when absent. */
	static final String GET_SCRIPT_TEXT = "function getScriptText(c){var s=com.cyderix.aa.emse.dom.service.CachedService.getInstance()"
		+ ".getEMSEService().getScriptByPK(aa.getServiceProviderCode(),String(c),aa.getAuditID());return s==null?'':String(s.getScriptText())}";

	public static class Result {
		public final Map<String, Object> values;
		public final String output;
		/** The thrown script error, or null. */
		public final String error;

		Result(Map<String, Object> values, String output, String error) {
			this.values = values;
			this.output = output;
			this.error = error;
		}
	}

	final String agency, user;
	final Map<String, Object> inputs;
	final Map<String, Object> values = new LinkedHashMap<>();
	final StringBuilder out = new StringBuilder();
	final Connection conn;

	ScriptRunner(String agency, String user, Map<String, Object> inputs, Connection conn) {
		this.agency = agency;
		this.user = user;
		this.inputs = inputs;
		this.conn = conn;
	}

	public static Result run(String text, String agency, String user, Map<String, Object> inputs, boolean commit) throws SQLException {
		try (Connection conn = DriverManager.getConnection(DB_URL)) {
			conn.setAutoCommit(false);
			ScriptRunner r = new ScriptRunner(agency, user, inputs, conn);
			String error = null;
			CONN.set(conn);
			Context cx = Context.enter();
			try {
				cx.setOptimizationLevel(-1);
				cx.setLanguageVersion(Context.VERSION_ES6);
				WrapFactory wf = new WrapFactory();
				wf.setJavaPrimitiveWrap(false);
				cx.setWrapFactory(wf);
				ScriptableObject scope = cx.initStandardObjects();
				Object aa = cx.compileFunction(scope, AA, "aa", 1, null).call(cx, scope, scope, new Object[] { Context.javaToJS(r, scope) });
				ScriptableObject.putProperty(scope, "aa", aa);
				cx.evaluateString(scope, GET_SCRIPT_TEXT, "getScriptText", 1, null);
				cx.evaluateString(scope, text, "script", 1, null);
			} catch (RhinoException e) {
				error = e.details();
			} catch (RuntimeException e) {
				error = String.valueOf(e);
			} finally {
				Context.exit();
				CONN.remove();
			}
			if (commit && error == null && !r.values.containsKey("ERROR")) {
				conn.commit();
			} else {
				conn.rollback();
			}
			return new Result(r.values, r.out.toString(), error);
		}
	}

	public void print(String s) {
		out.append(s).append('\n');
	}

	public String output() {
		return out.toString();
	}

	public String agency() {
		return agency;
	}

	public String user() {
		return user;
	}

	public String url() {
		return serverUrl;
	}

	public String get(String name) {
		Object v = inputs.get(name);
		return v == null ? "" : v.toString();
	}

	public void set(String name, Object v) {
		if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite()) {
			v = ((Double) v).longValue();
		}
		values.put(name, v);
	}

	PreparedStatement prepare(String sql, String params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		JsonArray a = JsonParser.parseString(params).getAsJsonArray();
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).isJsonNull()) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else {
				ps.setString(i + 1, a.get(i).getAsString());
			}
		}
		return ps;
	}

	public String select(String sql, String params) throws SQLException {
		JsonArray rows = new JsonArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				JsonObject row = new JsonObject();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String label = md.getColumnLabel(i).toUpperCase();
					if (md.getColumnType(i) == Types.TIMESTAMP) {
						java.sql.Timestamp t = rs.getTimestamp(i);
						row.addProperty(label, t == null ? null : f.format(t));
					} else {
						row.addProperty(label, rs.getString(i));
					}
				}
				rows.add(row);
			}
		}
		return rows.toString();
	}

	public int update(String sql, String params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}
}
