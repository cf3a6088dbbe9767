/*
 * Answers two routes under /translator/. A missing to= parameter labels items "[null]". send,
 * which the other stubs share, marks a body starting with < as HTML and any other body as JSON.
 */
package cyderix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the online translator site that cyderix.api.translator.GoogleTranslator calls.
 * It cannot translate: each item comes back as "[to] text", computed from the request.
 * GET translator/ sets a session cookie; POST translator/api/Translate/TranslateArray?from=F&to=T
 * takes [{"id","text"}] and answers {"items":[{"text"}]}.
 * Usage: java -cp cyderix-stubs.jar cyderix.stubs.TranslatorStub [port]; prints "listening on PORT".
 */
public class TranslatorStub {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
		server.createContext("/translator/", TranslatorStub::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (ex.getRequestMethod().equals("GET") && path.equals("/translator/")) {
			ex.getResponseHeaders().add("Set-Cookie", "MUID=" + Long.toHexString(System.nanoTime()) + "; Path=/");
			send(ex, 200, "<html><body>translator</body></html>");
			return;
		}
		if (!ex.getRequestMethod().equals("POST") || !path.equals("/translator/api/Translate/TranslateArray")) {
			send(ex, 404, "not found");
			return;
		}
		String to = null;
		for (String kv : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
			if (kv.startsWith("to=")) {
				to = kv.substring(3);
			}
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonArray items = new JsonArray();
		for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
			JsonObject item = new JsonObject();
			item.addProperty("text", "[" + to + "] " + e.getAsJsonObject().get("text").getAsString());
			items.add(item);
		}
		JsonObject res = new JsonObject();
		res.add("items", items);
		send(ex, 200, res.toString());
	}

	static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
