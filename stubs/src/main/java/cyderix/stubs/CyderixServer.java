package cyderix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the Cyderix server: REST (apis/v4), gateway and CLOUD (oauth2/token, v4/scripts) script endpoints,
 * and the classic pages (see ClassicPages).
 * Stored scripts run in Rhino (see ScriptRunner) on an in-memory H2 database filled from schema.sql and a data file.
 * Usage: java -cp cyderix-stubs.jar cyderix.stubs.CyderixServer data.sql [port]; prints "listening on PORT".
 */
public class CyderixServer {

	/** token -> {agency, user} */
	static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
	static Connection db;

	public static void main(String[] args) throws Exception {
		db = DriverManager.getConnection(ScriptRunner.DB_URL);
		for (String file : new String[] { "classpath:/schema.sql", args[0] }) {
			try (PreparedStatement ps = db.prepareStatement("RUNSCRIPT FROM ?")) {
				ps.setString(1, file);
				ps.execute();
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 0), 0);
		server.createContext("/", CyderixServer::handle);
		for (String classic : new String[] { "/security/", "/aa/", "/portlets/", "/av-proxy/" }) {
			server.createContext(classic, ClassicPages::handle);
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		ScriptRunner.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.out.println("listening on " + server.getAddress().getPort());
		System.out.flush();
	}

	static void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			URI uri = ex.getRequestURI();
			if (uri.getPath().equals("/gateway")) {
				String key = ex.getRequestHeaders().getFirst("AccessKey");
				String biz = ex.getRequestHeaders().getFirst("BizURL");
				uri = biz == null ? null : URI.create(biz);
				reply = key == null || key.isEmpty() ? status(403, "Missing AccessKey").toString()
					: uri == null ? status(404, "Missing BizURL").toString() : serve(uri, null, body);
			} else {
				reply = serve(uri, ex.getRequestHeaders().getFirst("Authorization"), body);
			}
		} catch (Exception e) {
			reply = status(500, String.valueOf(e)).toString();
		}
		byte[] b = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (var out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	static String serve(URI uri, String auth, String body) throws Exception {
		String path = uri.getPath();
		if (path.equals("/apis/v4/agency/auth")) {
			JsonObject in = JsonParser.parseString(body).getAsJsonObject();
			String token = login(str(in, "agency"), str(in, "userId"), str(in, "password"));
			if (token == null) {
				return status(400, "Invalid agency, user or password.").toString();
			}
			JsonObject res = status(200, null);
			res.addProperty("result", token);
			return res.toString();
		}
		if (path.startsWith("/apis/v4/scripts/")) {
			return script(path.substring(17), query(uri.getRawQuery()).get("token"), body).toString();
		}
		if (path.equals("/oauth2/token")) {
			Map<String, String> f = query(body);
			String token = login(f.get("agency_name"), f.get("username"), f.get("password"));
			JsonObject res = new JsonObject();
			if (token == null) {
				res.addProperty("error", "invalid_grant");
				res.addProperty("error_description", "Invalid agency, user or password.");
			} else {
				res.addProperty("access_token", token);
				res.addProperty("refresh_token", UUID.randomUUID().toString());
				res.addProperty("token_type", "bearer");
				res.addProperty("expires_in", 3600);
			}
			return res.toString();
		}
		if (path.equals("/apis/v4/log")) {
			return log(query(uri.getRawQuery()).get("token")).toString();
		}
		if (path.startsWith("/v4/scripts/")) {
			return script(path.substring(12), auth, body).toString();
		}
		return status(404, "Not found: " + path).toString();
	}

	static JsonObject script(String code, String token, String body) throws Exception {
		String[] who = token == null ? null : TOKENS.get(token);
		if (who == null) {
			return status(401, "Invalid or expired token");
		}
		String text;
		synchronized (db) {
			try (PreparedStatement ps = db.prepareStatement("SELECT SCRIPT_TEXT FROM REVT_AGENCY_SCRIPT WHERE SERV_PROV_CODE = ? AND SCRIPT_CODE = ?")) {
				ps.setString(1, who[0]);
				ps.setString(2, code);
				try (ResultSet rs = ps.executeQuery()) {
					text = rs.next() ? rs.getString(1) : null;
				}
			}
		}
		if (text == null) {
			return status(404, "Script " + code + " not found");
		}
		Map<String, Object> inputs = new HashMap<>();
		if (!body.isBlank()) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
				JsonElement v = e.getValue();
				if (!v.isJsonNull()) {
					inputs.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
				}
			}
		}
		ScriptRunner.Result r = ScriptRunner.run(text, who[0], who[1], inputs, "true".equals(inputs.get("SCRIPT_COMMIT")));
		if (r.error != null) {
			return status(500, r.error);
		}
		JsonObject result = new JsonObject();
		for (Map.Entry<String, Object> e : r.values.entrySet()) {
			Object v = e.getValue();
			result.add(e.getKey(), v == null ? JsonNull.INSTANCE : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
				: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
		}
		JsonObject res = status(200, null);
		res.add("result", result);
		return res;
	}

	/** The server log rows of the token's agency, newest first (what LogView lists). */
	static JsonObject log(String token) throws Exception {
		String[] who = token == null ? null : TOKENS.get(token);
		if (who == null) {
			return status(401, "Invalid or expired token");
		}
		JsonObject res = status(200, null);
		synchronized (db) {
			res.add("result", JsonParser.parseString(new ScriptRunner(who[0], who[1], null, db).select("SELECT LEVEL, LINE, SOURCE, "
				+ "LOG_TIME AS \"TIME\", THREAD, MESSAGE, DETAILS FROM SERVER_LOG WHERE SERV_PROV_CODE = ? ORDER BY LINE DESC",
				new Gson().toJson(new String[] { who[0] }))));
		}
		return res;
	}

	static String login(String agency, String user, String password) throws Exception {
		synchronized (db) {
			try (PreparedStatement ps = db.prepareStatement("SELECT 1 FROM USERS WHERE SERV_PROV_CODE = ? AND USER_NAME = ? AND PASSWORD = ?")) {
				ps.setString(1, agency);
				ps.setString(2, user);
				ps.setString(3, password);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return null;
					}
				}
			}
		}
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, new String[] { agency, user });
		return token;
	}

	static JsonObject status(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		if (message != null) {
			o.addProperty("message", message);
		}
		return o;
	}

	static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	/** Splits a=b&c=d; values are decoded only where that works (clients may send them raw). */
	static Map<String, String> query(String q) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : String.valueOf(q).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				String v = kv.substring(i + 1);
				try {
					v = URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					// raw value
				}
				m.put(kv.substring(0, i), v);
			}
		}
		return m;
	}
}
