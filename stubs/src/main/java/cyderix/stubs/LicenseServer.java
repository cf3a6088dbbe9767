package cyderix.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the licence server that com.cyderix.onlineregistration.Registration calls. It never
 * approves and keeps nothing: POST execute {"serial"} answers that the serial is new and unlicensed,
 * POST register {"serial","firstName","lastName","email"} answers that the request is refused.
 * Usage: java -cp cyderix-stubs.jar cyderix.stubs.LicenseServer [port]; prints "listening on PORT".
 */
public class LicenseServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
		server.createContext("/", LicenseServer::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!ex.getRequestMethod().equals("POST") || !path.equals("/execute") && !path.equals("/register")) {
			TranslatorStub.send(ex, 404, "not found");
			return;
		}
		JsonObject q = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		String serial = q.get("serial").getAsString();
		JsonObject res = new JsonObject();
		res.addProperty("success", false);
		if (path.equals("/execute")) {
			res.addProperty("isNew", true);
			res.addProperty("error", "Serial " + serial + " has no licence");
		} else {
			res.addProperty("error", "The licence request of " + q.get("email").getAsString() + " for serial " + serial + " is refused");
		}
		TranslatorStub.send(ex, 200, res.toString());
	}
}
