/*
 * Serves the data file's file list and per-file commit histories from memory over HTTP on the
 * loopback address.
 */
package cyderix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * STAND-IN for the GitHub repository of shared JS libraries that com.cyderix.lib.github.LibRemoteLoader reads.
 * Its data file holds {"files":[{"name","details"}],"commits":[{"author","date","message","files":[names]}]}.
 * GET contents/ lists the files; GET commits?path=NAME answers the commits touching NAME, newest first,
 * as [{"commit":{"author":{"name","date"},"message"}}].
 * Usage: java -cp cyderix-stubs.jar cyderix.stubs.LibraryRepository DATA.json [port]; prints "listening on PORT".
 */
public class LibraryRepository {

	static JsonObject data;
	static List<JsonObject> commits = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		data = JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject();
		data.getAsJsonArray("commits").forEach(e -> commits.add(e.getAsJsonObject()));
		commits.sort(Comparator.comparing((JsonObject c) -> c.get("date").getAsString()).reversed());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 0), 0);
		server.createContext("/", LibraryRepository::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = String.valueOf(ex.getRequestURI().getRawQuery());
		if (path.equals("/contents/")) {
			TranslatorStub.send(ex, 200, data.get("files").toString());
		} else if (path.equals("/commits") && query.startsWith("path=")) {
			String name = URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8);
			JsonArray res = new JsonArray();
			for (JsonObject c : commits) {
				if (c.getAsJsonArray("files").contains(new JsonPrimitive(name))) {
					JsonObject author = new JsonObject(), commit = new JsonObject(), item = new JsonObject();
					author.add("name", c.get("author"));
					author.add("date", c.get("date"));
					commit.add("author", author);
					commit.add("message", c.get("message"));
					item.add("commit", commit);
					res.add(item);
				}
			}
			TranslatorStub.send(ex, 200, res.toString());
		} else {
			TranslatorStub.send(ex, 404, "{\"message\":\"Not Found\"}");
		}
	}
}
