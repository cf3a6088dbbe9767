/*
 * Sends text to a web translator endpoint and returns the translated string, using one pooled HTTP
 * client whose cookie store is shared by all requests. translate and spellCheck both go through
 * the private four-argument sendRequest. That method first loads the translator page with get, so
 * its cookies land in the store, then posts a one-element JSON array through the two-argument
 * sendRequest. It reads the first item's text from the reply, and any failure along the way
 * surfaces as a single IOException.
 */
package cyderix.api.translator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Date;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class GoogleTranslator {

	/**
	 * The constructor is private, so instances come only from get(); the pool allows up to 40000
	 * connections in all and 20000 per route, and the client keeps cookies in cookieStore across
	 * calls.
	 */
	private GoogleTranslator() {
		cm = new PoolingHttpClientConnectionManager();
		cm.setMaxTotal(40000);
		cm.setDefaultMaxPerRoute(20000);

		cookieStore = new BasicCookieStore();

		httpclient = HttpClients.custom().setDefaultCookieStore(cookieStore)
				.setConnectionManager(cm).build();

	}

	private static GoogleTranslator _instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static GoogleTranslator get() {
		if (_instance == null) {
			_instance = new GoogleTranslator();
		}
		return _instance;
	}

	private PoolingHttpClientConnectionManager cm;
	private CloseableHttpClient httpclient;
	private BasicCookieStore cookieStore;

	public String translate(String fromLANG, String toLANG, String text)
			throws IOException {
		return sendRequest(fromLANG, toLANG, text, true);
	}

	public String spellCheck(String lang, String text) throws IOException {
		// The target is "ar" unless the source is already "ar", in which case it is "en", so
		// source and target always differ; for example spellCheck("en", t) posts with
		// from=en&to=ar. A null lang throws NullPointerException here.
		String tolang = "ar";
		if (lang.equals("ar")) {
			tolang = "en";
		}
		return sendRequest(lang, tolang, text, false);
	}

	/**
	 * Posts obj as a UTF-8 JSON body to url with fixed browser-style headers and returns the
	 * response body as a string.
	 */
	private String sendRequest(String url, JsonElement obj) throws IOException {

		CloseableHttpResponse res = null;
		HttpPost method = new HttpPost(url);
		String data = "";

		try {

			method.setEntity(new StringEntity(obj.toString(), ContentType
					.create("application/json", Consts.UTF_8)));

			method.setHeader("Host", "www.bing.com");
			method.setHeader("Connection", "keep-alive");
			method.setHeader("Accept", "application/json, text/javascript");
			method.setHeader("Origin", "https://www.bing.com");
			method.setHeader("X-Requested-With", "XMLHttpRequest");
			method.setHeader("User-Agent",
					"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36");
			method.setHeader("Content-Type",
					"application/json; charset=UTF-8");
			method.setHeader("Referer",
					"https://www.bing.com/translator/");
			method.setHeader("Accept-Encoding", "gzip, deflate, br");
			method.setHeader("Accept-Language",
					"en-US,en;q=0.8,ar;q=0.6,fr;q=0.4");

			res = httpclient.execute(method);

			HttpEntity entity = res.getEntity();

			data = EntityUtils.toString(entity);

			// Makes sure the body stream is fully read so the pooled connection can be reused.
			EntityUtils.consume(entity);

		} catch (Exception e) {
			throw e;
		} finally {
			// The response is closed even when execute or reading the body throws; the exception
			// itself is passed on unchanged.
			if (res != null) {
				res.close();
			}
		}
		return data;
	}

	private Date first = null;

	/** Base URL of the translator site, from the system property cyderix.translator.url. */
	private static String base() {
		// Falls back to the default address when the property is unset; the value must end in a
		// slash because callers append paths such as translator/ directly.
		return System.getProperty("cyderix.translator.url", "https://www.bing.com/");
	}

	private String sendRequest(String fromLANG, String toLANG, String text,
			boolean translate) throws IOException {

		first = null;

		String data = "";
		try {

		// Loading the translator page before the POST lets the site's cookies reach the shared
		// cookie store used by the request that follows.
		if (first == null) {
			first = new Date();
			get(base() + "translator/");
		} else {
			Date now = new Date();
			long elapsed = (now.getTime() - first.getTime());
			elapsed = elapsed / 1000;
			if (elapsed > (5 * 60)) {
				get(base() + "translator/");
			}
		}

		// Language codes are appended to the query exactly as given, for example from=en&to=ar.
		String url = new StringBuilder(
				base() + "translator/api/Translate/TranslateArray?from=")
				.append(fromLANG).append("&to=").append(toLANG).toString();

		// The body is a one-element array such as [{"id":<current millis>,"text":"..."}].
		JsonObject obj = new JsonObject();
		obj.addProperty("id", System.currentTimeMillis());
		obj.addProperty("text", text);
		JsonArray arr = new JsonArray();
		arr.add(obj);

			data = sendRequest(url, arr);
			// Expects a JSON object whose items array holds objects with a text field; the first
			// item's text becomes the result.
			JsonArray arrs = new JsonParser().parse(data).getAsJsonObject().get("items").getAsJsonArray();
			// When items is empty, the raw response body is returned instead of a translation.
			if (arrs.size() > 0) {
				data = arrs.get(0).getAsJsonObject().get("text").getAsString();
			}

		} catch (Exception e) {
			// Every failure, including network errors, unexpected JSON or a missing field, becomes
			// this IOException without the original cause attached.
			throw new IOException("Could not translate");
		}

		return data;

	}

	/**
	 * Fetches url with GET, writes each response header to standard output as name=value, and
	 * returns the body. The caller here ignores the body and relies only on the cookies the
	 * response leaves in the store.
	 */
	private String get(String url) throws IOException {

		CloseableHttpResponse res = null;
		HttpGet method = new HttpGet(url);
		String data = "";
		try {

			res = httpclient.execute(method);

			HttpEntity entity = res.getEntity();

			data = EntityUtils.toString(entity);

			EntityUtils.consume(entity);

			for (Header h : res.getAllHeaders()) {
				System.out.println(h.getName() + "=" + h.getValue());
			}

		} catch (IOException e) {
			throw e;
		} finally {
			if (res != null) {
				res.close();
			}
		}
		return data;

	}
}
