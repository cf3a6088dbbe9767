/*
 * Talks to a cloud REST API over OAuth. login posts a form-encoded password grant and keeps the
 * returned access and refresh tokens. execScript sends script text as JSON with the access token
 * in an Authorization header. Both go through the overridden post, which always targets one base
 * URL, and then through send. Unlike the base send, this send hands back a reply that has no
 * status field as it is, which is how the raw token reply reaches login; a 401 reply triggers one
 * fresh login and a resend of the same request.
 */
package cyderix.remote.rest;

import cyderix.api.factory.ProjectSettings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class CloudConnector extends RestConnector {
        
	/**
	 * Set by login from the refresh_token field of the token reply.
	 */
	protected String  refreshToken;
	
	
	private static final String client_id = "YOUR_CLIENT_ID";//registered app id used in OAuth
	
	private static final String client_secret ="YOUR_CLIENT_SECRET";//This is the API secret code that should be used in oAuth 

	private static final String api_url ="https://apis.cyderix.com/";
	
	public CloudConnector(ProjectSettings settings) throws IOException {
		super(settings);
	}
	
	
	@Override
	public void login() throws IOException{
		// Credential, agency and environment values are URL-encoded because they are user data
		// inside a form body; client_id and client_secret are appended unencoded.
		String body =  "grant_type=password";
		body +="&username="+URLEncoder.encode(getSettings().getUser(), "UTF-8");
		body+="&password="+URLEncoder.encode(getSettings().getPassword(), "UTF-8");
		body+="&client_id="+client_id;
		body+="&client_secret="+client_secret;
		body+="&agency_name="+URLEncoder.encode(getSettings().getAgency(), "UTF-8");
		body+="&environment="+URLEncoder.encode(getSettings().getEnvironment(), "UTF-8");
		body+="&response_type=code";
		body+="&scope=run_emse_script";
		
		Hashtable<String,String> headers = new Hashtable<String,String>();
		// The token endpoint replies without a status wrapper, so send returns the whole JSON
		// object here; the header table is empty because this request carries no Authorization
		// header.
		JsonObject jtoken = (JsonObject) post("oauth2/token",body,"application/x-www-form-urlencoded", headers);
		// An OAuth error reply becomes an IOException carrying error_description when present,
		// otherwise a generic message.
		if(jtoken.get("error")!=null){
			 String error = "Unknown Error";
			 if(jtoken.get("error_description")!=null){
				 error = jtoken.get("error_description").getAsString();
			 }
			 throw new IOException(error);
		}else{
			token = jtoken.get("access_token").getAsString();
			refreshToken= jtoken.get("refresh_token").getAsString();
		}
	}
	@Override
	public String execScript(String js, boolean commit, Hashtable<String, String> params) throws IOException{
		
		// Committing checks edit permission before any request is sent.
		if(commit) requireEditOperation();
		String url="v4/scripts/IDE"; 
		JsonObject obj = new JsonObject();
		if(params!=null){
			for(String key:params.keySet()){
				obj.addProperty(key, params.get(key));
			}
		}
		// These are added after the caller's params, so a param with either of these keys is
		// overwritten.
		obj.addProperty("SCRIPT_TEXT", js);
		obj.addProperty("SCRIPT_COMMIT", commit);
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// The raw access token is the header value, and renew swaps it for the new one when a 401
		// forces a retry.
		headers.put("Authorization",token);
		JsonElement ret = post(url, obj,headers);
		String sret = "";
		// A null result (status 200 with no result field) yields an empty string; a result lacking
		// SCRIPT_RESULT throws its ERROR text, or NoResponseException when that is absent too.
		if(ret!=null){
			JsonElement scriptres = ret.getAsJsonObject().get("SCRIPT_RESULT");
			if(scriptres==null){
				JsonElement error = ret.getAsJsonObject().get("ERROR");
				if(error!=null){
					throw new IOException(error.getAsString());
				}else{
					throw new NoResponseException();
				}
			}else{
				sret = scriptres.getAsString();
			}
		}
		return sret.trim();
	}

	@Override
	protected JsonElement post(String path,String body, String contentType, Hashtable<String,String> headers) throws IOException {
		// Every request goes to cyderix.cloud.url (default api_url) plus path; the gateway settings used by the base class
		// play no part here.
		HttpPost method = new HttpPost(System.getProperty("cyderix.cloud.url", api_url)+path);
		for(String x:headers.keySet()){
			method.addHeader(x, headers.get(x));
		}
		method.setEntity(new StringEntity(body, ContentType.create(contentType,Consts.UTF_8)));
		return send(method);
	}
	
	@Override
	protected JsonElement send(HttpRequestBase method,boolean addHeaders) throws IOException {
		CloseableHttpResponse res = null;
		String data = "";
		try {
			res = httpclient.execute(method);
			HttpEntity entity = res.getEntity();
			data = EntityUtils.toString(entity,"UTF-8");
		} finally{
			if(res!=null){
				res.close();
			}
		}
		JsonElement ret = null;
		
		JsonObject result = parser.parse(data).getAsJsonObject();
		JsonElement status = result.get("status");
		if(status!=null){
			int istatus = status.getAsInt();
			if(istatus==200){
				ret = result.get("result");
			}else if(istatus == 401){
				// With a try left, the counter drops to 0, login fetches a new token, renew
				// replaces the old token text in the URI and headers, and the request is sent
				// again; a second 401 on that resend finds 0 tries and throws the server message,
				// while a successful resend sets the counter back to 1.
				if(maxnumberofTries>0) {
					maxnumberofTries--;
					String old = token;
					login();
					renew(method, old);
					ret = send(method, addHeaders); //new token
					maxnumberofTries=1;
				}else {
					throw new IOException(result.get("message").getAsString());
				}
			}else if(istatus == 404){
				throw new IOException("ERR00001: IDE Script is not deployed on this environment");
			}else{
				throw new IOException(result.get("message").getAsString());
			}
		}else{
			// responses without a status wrapper (e.g. the OAuth token) are returned as is
			ret = result;
		}
		return ret;
	}

}
