/*
 * Sends each licence request as a JSON POST to the configured server and parses the reply body
 * into a RegistrationResult. The constructor fails at once when the base URL property is missing,
 * so later calls can rely on url. Both public calls go through post, which appends the operation
 * name to that base URL.
 */
package com.cyderix.onlineregistration;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Talks JSON over HTTP to the licence server at the system property cyderix.license.url:
 * POST execute {serial} asks about a serial, POST register {serial, firstName, lastName, email}
 * requests a licence; both answer a RegistrationResult.
 */
public class Registration {

	private final String url = System.getProperty("cyderix.license.url");
	private final CloseableHttpClient client = HttpClients.createDefault();

	public Registration() throws IOException {
		if (url == null)
			throw new IOException("No licence server: cyderix.license.url is not set");
	}

	public RegistrationResult execute(String serial) throws IOException {
		// Map.of rejects null values, so a null serial or form field throws NullPointerException
		// before any request is sent.
		return post("execute", Map.of("serial", serial));
	}

	public RegistrationResult register(String serial, String firstName, String lastName, String email) throws IOException {
		return post("register", Map.of("serial", serial, "firstName", firstName, "lastName", lastName, "email", email));
	}

	private RegistrationResult post(String op, Map<String, String> body) throws IOException {
		Gson gson = new Gson();
		// The operation is appended with no separator: a base ending in /api/ gives /api/execute,
		// so the property has to end with a slash.
		HttpPost p = new HttpPost(url + op);
		p.setEntity(new StringEntity(gson.toJson(body), ContentType.APPLICATION_JSON));
		try (CloseableHttpResponse r = client.execute(p)) {
			String text = EntityUtils.toString(r.getEntity(), StandardCharsets.UTF_8);
			// The body is read before the status check, so the response is consumed either way;
			// any status but 200 becomes an IOException carrying the status line.
			if (r.getStatusLine().getStatusCode() != 200)
				throw new IOException("Licence server: " + r.getStatusLine());
			return gson.fromJson(text, RegistrationResult.class);
		}
	}
}
