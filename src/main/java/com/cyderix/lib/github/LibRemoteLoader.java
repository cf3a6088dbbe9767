package com.cyderix.lib.github;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the library repository through its GitHub-style JSON API, at the base URL given by the
 * system property cyderix.lib.url.
 */
public class LibRemoteLoader {

	private static Reader get(String path) throws IOException {
		return new InputStreamReader(new URL(System.getProperty("cyderix.lib.url") + path).openStream(), StandardCharsets.UTF_8);
	}

	/** The repository's library files. */
	public static List<CyderixLib> list() throws IOException {
		try (Reader r = get("contents/")) {
			return Arrays.asList(new Gson().fromJson(r, CyderixLib[].class));
		}
	}

	/** Fills the history with the file's commits, newest first. */
	public static void loadHistory(CyderixLib lib) throws IOException {
		List<LibHistory> history = new ArrayList<>();
		try (Reader r = get("commits?path=" + URLEncoder.encode(lib.getName(), StandardCharsets.UTF_8))) {
			for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
				JsonObject c = e.getAsJsonObject().getAsJsonObject("commit");
				JsonObject a = c.getAsJsonObject("author");
				history.add(new LibHistory(a.get("name").getAsString(), a.get("date").getAsString(), c.get("message").getAsString()));
			}
		}
		lib.history = history;
	}
}
