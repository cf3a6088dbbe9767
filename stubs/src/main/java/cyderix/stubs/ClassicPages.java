package cyderix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the server's classic pages (HttpConnector): sign-on, the classic site (/aa/) with its event manager,
 * the expression portlet and the admin service, over CyderixServer's database. A session is a JSESSIONID cookie;
 * the classic site also needs the CFID cookie that CheckUser or NonExpiredUser hands out.
 */
public class ClassicPages {

	/** JSESSIONID -> {agency, user, CFID or null} */
	static final Map<String, String[]> SESSIONS = new ConcurrentHashMap<>();
	static final String[] EXP_COLS = { "RES_ID", "ASI_GROUP_CODE", "VIEW_ID", "EXECUTE_IN", "VIEW_KEY1", "REC_STATUS", "BEHAVIOR",
		"EDIT_MODE", "EXECUTE_ORDER", "SCRIPT_TEXT", "EXECUTE_FIELDS" };
	static final String[] EXP_PARAMS = { "expressionResid", "asiGroupCode", "viewId", "executeIn", "viewKey1", "recStatus", "behavior",
		"editMode", "executeOrder", "ExpScriptText", "executeFields" };
	static final String EXP_WHERE = " FROM EXPRESSIONS WHERE SERV_PROV_CODE = ? AND EXPRESSION_NAME = ?";
	/** Script SQL, all with the parameters (title, text, user, agency, code). */
	static final Map<String, String> SCRIPT_SQL = Map.of(
		"AddScriptSubmit", "INSERT INTO REVT_AGENCY_SCRIPT (SCRIPT_TITLE, SCRIPT_TEXT, REC_FUL_NAM, SERV_PROV_CODE, SCRIPT_CODE, REC_DATE) "
			+ "SELECT ?1, ?2, ?3, ?4, ?5, LOCALTIMESTAMP WHERE NOT EXISTS (SELECT 1 FROM REVT_AGENCY_SCRIPT WHERE SERV_PROV_CODE = ?4 AND SCRIPT_CODE = ?5)",
		"UpdateScriptSubmit", "UPDATE REVT_AGENCY_SCRIPT SET SCRIPT_TITLE = ?1, SCRIPT_TEXT = ?2, REC_FUL_NAM = ?3, REC_DATE = LOCALTIMESTAMP "
			+ "WHERE SERV_PROV_CODE = ?4 AND SCRIPT_CODE = ?5",
		"DeleteScript", "DELETE FROM REVT_AGENCY_SCRIPT WHERE SERV_PROV_CODE = ?4 AND SCRIPT_CODE = ?5");

	static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/html", reply;
		try {
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Map<String, String> cookies = form(String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())).replace(" ", "").replace(';', '&'));
			String path = ex.getRequestURI().getPath(), fa = p.getOrDefault("FUSEACTION", "");
			String[] s = SESSIONS.get(String.valueOf(cookies.get("JSESSIONID")));
			boolean manager = path.equals("/aa/i18n/admin/eventmanager/index.cfm");
			if (path.equals("/security/hostSignon.do")) {
				reply = signOn(ex, p);
			} else if (s == null || manager && (s[2] == null || !s[2].equals(cookies.get("CFID")))) {
				reply = page("<form action=\"/security/hostSignon.do\">Please sign on.</form>");
			} else if (path.equals("/aa/index.cfm") && fa.equals("CheckUser") || path.equals("/aa/i18n/login/index.cfm") && fa.equals("NonExpiredUser")) {
				s[2] = s[2] == null ? UUID.randomUUID().toString() : s[2];
				ex.getResponseHeaders().add("Set-Cookie", "CFID=" + s[2] + "; Path=/");
				reply = page("Welcome " + esc(s[1]));
			} else if (manager && SCRIPT_SQL.containsKey(fa)) {
				String code = p.get("SCRIPT_CODE");
				if (update(SCRIPT_SQL.get(fa), p.get("SCRIPT_TITLE"), p.get("SCRIPT_TEXT"), s[1], s[0], code) == 1) {
					status = 302;
					ex.getResponseHeaders().add("Location", "index.cfm?FUSEACTION=ScriptSearch");
					reply = page("<a href=\"index.cfm?FUSEACTION=ScriptSearch\">Script Search</a>");
				} else {
					reply = page(fa + " failed for script " + esc(code));
				}
			} else if (manager && fa.equals("UpdateScript")) {
				JsonArray a = rows("SELECT SCRIPT_TEXT FROM REVT_AGENCY_SCRIPT WHERE SERV_PROV_CODE = ? AND SCRIPT_CODE = ?", s[0], p.get("SCRIPT_CODE"));
				// raw text: HttpConnector reads what stands between the tags without unescaping
				reply = page(a.isEmpty() ? "No script " + esc(p.get("SCRIPT_CODE")) : "<TEXTAREA NAME=\"SCRIPT_TEXT\" ROWS=\"30\">"
					+ a.get(0).getAsJsonObject().get("SCRIPT_TEXT").getAsString() + "</TEXTAREA>");
			} else if (manager && fa.equals("ScriptTest")) {
				ScriptRunner.Result r = ScriptRunner.run(p.get("SCRIPT_TEXT"), s[0], s[1], new HashMap<String, Object>(p),
					"Commit If Successful".equals(p.get("COMMIT_TRANSACTION")));
				reply = page("<textarea id=\"id_SCRIPT_OUTPUT\" name=\"SCRIPT_OUTPUT\">" + esc(r.output + (r.error == null ? "" : r.error)) + "</textarea>");
			} else if (path.startsWith("/portlets/expression/") || path.startsWith("/av-proxy/av-biz-ws/services/admin/")) {
				type = "application/json";
				reply = json(path, p, s);
			} else {
				status = 404;
				reply = page("Not found: " + esc(path));
			}
		} catch (Exception e) {
			status = 500;
			reply = page(esc(String.valueOf(e)));
		}
		byte[] b = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (var out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	static String signOn(HttpExchange ex, Map<String, String> p) throws SQLException {
		String agency = p.get("servProvCode"), user = p.get("username");
		if (rows("SELECT 1 FROM USERS WHERE SERV_PROV_CODE = ? AND USER_NAME = ? AND PASSWORD = ?", agency, user, p.get("password")).isEmpty()) {
			return page("<form action=\"/security/hostSignon.do\">Invalid Username or Password.</form>");
		}
		String id = UUID.randomUUID().toString();
		SESSIONS.put(id, new String[] { agency, user, null });
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return "<script>window.top.location='';</script>";
	}

	static String json(String path, Map<String, String> p, String[] s) throws SQLException {
		String name = p.getOrDefault("expressionName", "");
		JsonObject res = new JsonObject();
		if (path.endsWith("/admin/module")) {
			JsonArray names = new JsonArray();
			rows("SELECT MODULE_NAME FROM MODULES WHERE SERV_PROV_CODE = ? ORDER BY MODULE_NAME", s[0])
				.forEach(r -> names.add(r.getAsJsonObject().get("MODULE_NAME")));
			return admin(names);
		}
		if (path.endsWith("/admin/application/recordtype/module")) {
			return admin(rows("SELECT MODULE_NAME AS \"moduleName\", R1_PER_TYPE AS \"type\", R1_PER_SUB_TYPE AS \"subType\", "
				+ "R1_PER_CATEGORY AS \"category\", ALIAS AS \"alias\", RES_ID AS \"resId\", GROUP_CODE AS \"group\", "
				+ "FEE_SCHEDULE AS \"feeScheduleName\", PROCESS_CODE AS \"processCode\", SERV_PROV_CODE AS \"serviceProviderCode\", "
				+ "SMART_CHOICE AS \"smartChoiceCode\", ASI_GROUP AS \"specInfoCode\", PAGEFLOW_CODE AS \"pageFlowCode\", "
				+ "COALESCE(ENABLED, 'N') = 'Y' AS \"enabled\" FROM RECORD_TYPES WHERE SERV_PROV_CODE = ? AND MODULE_NAME = ? "
				+ "ORDER BY R1_PER_TYPE, R1_PER_SUB_TYPE, R1_PER_CATEGORY", s[0], p.get("moduleName")));
		}
		if (path.endsWith("/expressionList.do")) {
			boolean ok = update("DELETE" + EXP_WHERE, s[0], name) == 1;
			res.addProperty("success", ok);
			res.addProperty("message", ok ? "Expression deleted" : "Expression " + name + " not found");
			return res.toString();
		}
		if ("get".equals(p.get("mode"))) {
			StringBuilder sql = new StringBuilder("SELECT EXPRESSION_NAME AS \"name\", REC_FUL_NAM AS \"createdBy\", "
				+ "FORMATDATETIME(REC_DATE, 'yyyy-MM-dd HH:mm:ss') AS \"creationDate\", COALESCE(REC_STATUS, '') = 'A' AS \"enabled\"");
			for (int i = 0; i < EXP_COLS.length - 1; i++) {
				sql.append(", COALESCE(").append(EXP_COLS[i]).append(", '') AS \"").append(i == 9 ? "scriptText" : EXP_PARAMS[i]).append('"');
			}
			JsonArray a = rows(sql + ", COALESCE(EXECUTE_FIELDS, '[]') AS \"executeFields\"" + EXP_WHERE, s[0], name);
			if (a.isEmpty()) {
				return page("No expression " + esc(name));
			}
			res = a.get(0).getAsJsonObject();
			res.add("executeFields", JsonParser.parseString(res.get("executeFields").getAsString()));
			return res.toString();
		}
		if ("retrieveTree".equals(p.get("mode"))) {
			String where = " WHERE SERV_PROV_CODE = ? AND GROUP_CODE = ? AND VIEW_ID = ?", g = p.get("asiGroupCode"), v = p.get("selectedViewID");
			JsonArray tables = rows("SELECT TABLE_NAME AS \"label\", TABLE_NAME AS \"variableKey\", TABLE_NAME AS \"widgetId\", TRUE AS \"folder\" FROM ASI_TABLES"
				+ where + " ORDER BY DISPLAY_ORDER", s[0], g, v);
			for (JsonElement t : tables) {
				JsonArray fields = rows("SELECT FIELD_LABEL AS \"label\", FIELD_NAME AS \"variableKey\", FIELD_NAME AS \"widgetId\", FALSE AS \"folder\" FROM ASI_FIELDS"
					+ where + " AND TABLE_NAME = ? ORDER BY DISPLAY_ORDER", s[0], g, v, t.getAsJsonObject().get("label").getAsString());
				fields.forEach(f -> f.getAsJsonObject().add("children", new JsonArray()));
				t.getAsJsonObject().add("children", fields);
			}
			res.add("items", tables);
			return res.toString();
		}
		// the save post: checks as saveExpression.js does, then stores unless TEST
		boolean exists = !rows("SELECT 1" + EXP_WHERE, s[0], name).isEmpty(), create = "true".equals(p.get("CREATE"));
		String msg = syntax(p.getOrDefault("ExpScriptText", ""));
		if (msg == null) {
			msg = name.isEmpty() ? "Expression name is required" : exists == create ? "Expression " + name + (create ? " already exists" : " does not exist") : null;
		}
		res.addProperty("success", msg == null);
		if (msg != null) {
			res.addProperty("commonError", msg);
		} else if ("true".equals(p.get("TEST"))) {
			msg = "Expression is valid";
		} else {
			List<Object> v = new ArrayList<>();
			for (String n : EXP_PARAMS) {
				v.add(p.getOrDefault(n, ""));
			}
			v.addAll(List.of(s[1], s[0], name));
			update("MERGE INTO EXPRESSIONS (" + String.join(", ", EXP_COLS) + ", REC_FUL_NAM, SERV_PROV_CODE, EXPRESSION_NAME, REC_DATE) "
				+ "KEY (SERV_PROV_CODE, EXPRESSION_NAME) VALUES (" + "?, ".repeat(v.size()) + "LOCALTIMESTAMP)", v.toArray());
			msg = "Expression saved";
		}
		res.addProperty("message", msg);
		return res.toString();
	}

	static String admin(JsonArray result) {
		JsonObject res = new JsonObject();
		res.addProperty("success", true);
		res.addProperty("result", result.toString());
		return res.toString();
	}

	/** null when the script compiles as a function body, else the error. */
	static String syntax(String js) {
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			cx.compileString("(function(){" + js + "\n})", "expression", 1, null);
			return null;
		} catch (EvaluatorException e) {
			return "Script error: " + e.details();
		} finally {
			Context.exit();
		}
	}

	/** Rows as JSON objects keyed by column label; numbers and booleans stay so, the rest become strings. */
	static JsonArray rows(String sql, Object... params) throws SQLException {
		JsonArray a = new JsonArray();
		synchronized (CyderixServer.db) {
			try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					JsonObject o = new JsonObject();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						Object v = rs.getObject(i);
						o.add(md.getColumnLabel(i), v == null ? JsonNull.INSTANCE : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
							: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(rs.getString(i)));
					}
					a.add(o);
				}
			}
		}
		return a;
	}

	static int update(String sql, Object... params) throws SQLException {
		synchronized (CyderixServer.db) {
			try (PreparedStatement ps = prepare(sql, params)) {
				return ps.executeUpdate();
			}
		}
	}

	static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = CyderixServer.db.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** a=b&c=d, form-decoded, with case-insensitive names. */
	static Map<String, String> form(String q) {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String kv : String.valueOf(q).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	static String page(String body) {
		return "<html><body>" + body + "</body></html>";
	}

	static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
