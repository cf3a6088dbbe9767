/*
 * Runs work on a remote server by posting JSON over HTTP and unwrapping a status/result envelope.
 * login obtains a token, and execScript posts script text and parameters to the IDE script
 * endpoint with that token in the query string. The higher-level calls (modules, scripts,
 * expressions, ASI tables) each run a bundled or inline script through execScript or execEMSE and
 * decode its JSON output with Gson. post targets either a gateway URL, with the real target in a
 * BizURL header, or the business URL directly; send maps status codes to results or IOExceptions
 * and, on a 401, logs in once more and replays the request.
 */
package cyderix.remote.rest;

import cyderix.api.factory.ProjectSettings;
import cyderix.remote.Connector;
import cyderix.remote.Expression;
import cyderix.remote.ExpressionCommitResult;
import cyderix.remote.Modification;
import cyderix.remote.Module;
import cyderix.remote.Modules;
import cyderix.remote.Script;
import cyderix.remote.Tables;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class RestConnector extends Connector {
	
	/**
	 * Set by login and embedded in script URLs; renew relies on finding this exact text in a
	 * replayed request.
	 */
	protected String  token;
	protected JsonParser parser;
	
	public RestConnector(ProjectSettings settings) throws IOException {
		super(settings);
	}
	
	@Override
	protected void init(ProjectSettings settings) throws Exception{
		// Sets up the parser used for every reply and script output, and allows one re-login per
		// 401.
		parser = new JsonParser();
		maxnumberofTries=1;
	}
	
	public JsonElement post(String path,JsonElement obj) throws IOException{
		return post(path, obj, new Hashtable<String,String>());
	}

	protected JsonElement post(String path,String body, String contentType, Hashtable<String,String> headers) throws IOException{
		HttpPost method = null; 
		// With a gateway configured, every call goes to the same gateway URL, and the real target
		// (bizurl plus path) travels in the BizURL header together with the access key; caller
		// headers are added after these.
		if (!settings.getGateway().isEmpty()){
			method = new HttpPost(settings.getGateway());
			method.addHeader("BizURL",settings.getBizurl()+path);
			method.addHeader("AccessKey",settings.getAccessKey());
			method.addHeader("Content-Type","application/json");
			method.addHeader("Accept","application/json");
		}else{
			method = new HttpPost(settings.getBizurl()+path);
		}
		for(String x:headers.keySet()){
			method.addHeader(x, headers.get(x));
		}
		method.setEntity(new StringEntity(body, ContentType.create(contentType,Consts.UTF_8)));
		return send(method);
	}
	
	protected JsonElement post(String path,JsonElement obj, Hashtable<String,String> headers) throws IOException{
		return post(path,obj.toString(),"application/json", headers);
	}
	
	protected JsonElement send(HttpRequestBase method) throws IOException {
		return send(method,false);
	}
	
	protected JsonElement send(HttpRequestBase method,boolean addHeaders) throws IOException {
		CloseableHttpResponse res = null;
		String data = "";
		// The response is closed in finally once its body has been read into a string, so the
		// parsing below works on that copy.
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
		// A reply without a status field is treated as a gateway misconfiguration here; status 200
		// yields the result field, which may be null.
		if(status!=null){
			int istatus = status.getAsInt();
			if(istatus==200){
				ret = result.get("result");
			}else if(istatus == 401){
				// One retry: with maxnumberofTries at 1, a 401 drops it to 0, logs in, swaps the
				// token in the request and resends; a 401 on the resend throws the message, and a
				// success restores the counter to 1.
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
			throw new IOException("Bad configuration for Gateway");
		}
		return ret;
	}
	
	/** Puts the token of the last login in place of the old one in the request's URL and headers. */
	protected void renew(HttpRequestBase method, String old){
		// With no earlier token there is nothing to replace. Example: a URI ending in ?token=abc
		// becomes ?token=xyz after login returns xyz, and any header value containing abc is
		// rewritten the same way.
		if(old==null) return;
		method.setURI(URI.create(method.getURI().toString().replace(old, token)));
		for(Header h:method.getAllHeaders()){
			method.setHeader(h.getName(), h.getValue().replace(old, token));
		}
	}

	@Override
	public void login() throws IOException{
		 JsonObject obj = new JsonObject();
		 obj.addProperty("agency", getSettings().getAgency());
		 obj.addProperty("userId", getSettings().getUser());
		 obj.addProperty("password", getSettings().getPassword());
		 // The result field of the auth reply is read directly as the token string.
		 JsonElement jtoken = post("apis/v4/agency/auth", obj);
		 token = jtoken.getAsString();
	}

	@Override
	public String getToken() throws IOException{
		return token;
	}
	

	@Override
	public String execScript(String js,boolean commit) throws IOException{
		return execScript(js, commit,null);
	}
	
	public String execScript(String js,boolean commit, Hashtable<String,String> params) throws IOException{
		if(commit) requireEditOperation();
		// The token goes in the query string, which is where renew finds and replaces it on a 401
		// retry.
		String url="apis/v4/scripts/IDE?token="+token;
		JsonObject obj = new JsonObject();
		if(params!=null){
			for(String key:params.keySet()){
				obj.addProperty(key, params.get(key));
			}
		}
		// These are added after the params, so they win over any param with the same key.
		obj.addProperty("SCRIPT_TEXT", js);
		obj.addProperty("SCRIPT_COMMIT", commit);
		JsonElement ret = post(url, obj);
		
		String sret = "";
		// A null result gives an empty string; a result without SCRIPT_RESULT throws its ERROR
		// text, or NoResponseException if that is absent too.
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
	public Modules getModules(IProgressMonitor monitor) throws IOException{
		Modules modules = new Modules();
		String smodules = execEMSE("listModules.js", "");
		
		// The script output must be a JSON array of module names; each name becomes a Module that
		// loads its own details through this connector.
		JsonArray arrmodules = parser.parse(smodules).getAsJsonArray();
		monitor.beginTask("Downloading Modules info", arrmodules.size());
		// Cancelling the monitor stops the loop, and the modules loaded so far are returned.
		for(int i=0; i<arrmodules.size() && !monitor.isCanceled();i++){
			String name = arrmodules.get(i).getAsString();
			monitor.subTask(name);
			Module m = new Module(name);
			m.loadFromServer(monitor, this);
			modules.add(m);
			monitor.worked(1);
		}
		
		return modules;
	}

	@Override
	public JsonArray getModuleRecords(String moduleName, IProgressMonitor monitor) throws IOException{
		// Gson encodes the name as a quoted, escaped string literal, so quotes or backslashes in
		// it stay inside the literal.
		String ret = execEMSE("listModuleRecords.js", "var moduleName = "+new Gson().toJson(moduleName)+";");
		return parser.parse(ret).getAsJsonArray();
	}

	@Override
	public ExpressionCommitResult saveScript(Script script,boolean create) throws IOException{
		// Saving commits, so edit permission is checked first; saveScript.js receives the code,
		// label and text as params.
		requireEditOperation();
		String scriptJs = getLocalEMSE("saveScript.js");
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("SCRIPT_CODE", script.getCode());
		params.put("SCRIPT_DESC", script.getLabel());
		params.put("SCRIPT_JS", script.getScriptText());
		String data = execScript(scriptJs,true,params);
		ExpressionCommitResult ret = new Gson().fromJson(data, ExpressionCommitResult.class);
		// On success, the last modification user and date from the server are copied onto the
		// local script.
		if(ret.success){
			Modification m = getModificationUserForScript(script.getCode());
			script.setModificationDate(m.getDate());
			script.setModificationUser(m.getUser());
		}
		return ret;
	}
	
	
	@Override
	public String getScriptData(String scriptCode) throws UnsupportedEncodingException, IOException{ 
		String js="";
		js+= "var emseBiz = com.cyderix.aa.emse.dom.service.CachedService.getInstance().getEMSEService();\n";
		// The script code is embedded as a Gson-encoded string literal; the text is printed only
		// when the script is found.
		js+= "var emseScript = emseBiz.getScriptByPK(aa.getServiceProviderCode(), "+new Gson().toJson(scriptCode)+", aa.getAuditID());\n";
		js+= "if(emseScript!=null){aa.print(emseScript.getScriptText() + '')}";
		return execScript(js, false);
	}

	@Override
	public ExpressionCommitResult deleteScript(Script s) throws IOException{
		requireEditOperation();
		//Query remove row
		ArrayList<String> params = new ArrayList<String>();
		params.add(getSettings().getAgency());
		params.add(s.getCode());
		// Agency and code are bound as parameters; exactly one deleted row counts as success, zero
		// or several rows count as failure, and only success clears the cache.
		int count = execUpdate("jetspeed","delete from REVT_AGENCY_SCRIPT where SERV_PROV_CODE=? and SCRIPT_CODE=? ",params);
		ExpressionCommitResult res =new ExpressionCommitResult();
		if(count==1){
			res.success=true;
			res.message="deleted";
			clearCache();
		}else{
			res.success=false;
			res.message="Script not deleted";
		}
		return res;
	}
	
	
	@Override
	public Expression getExpression(String name) throws ClientProtocolException, IOException{
		String scriptJs = getLocalEMSE("readExpression.js");
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("EXP_CODE", name);
		String data = execScript(scriptJs,false,params);
		Expression ret = null;
		try {
			// Any parse failure is rethrown with the raw script output appended to the message.
			ret = new Gson().fromJson(data, Expression.class);
		}catch(Exception e){
			throw new IOException("Could not download Expression "+name+":"+data);
		}
		return ret;
	}
	
	@Override
	public ExpressionCommitResult commitExpression(Expression e,boolean test,boolean create) throws UnsupportedEncodingException, IOException{
		requireEditOperation();
		// Set before the params are built, so editMode is always sent as Manual.
		e.setEditMode("Manual");
		String scriptJs = getLocalEMSE("saveExpression.js");
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Booleans travel as the strings true or false, and executeFields is sent as JSON text.
		params.put("TEST",test+"");
		params.put("CREATE",create+"");
		params.put("expressionName", e.getName());
		params.put("expressionResid", e.getExpressionResid());
		params.put("asiGroupCode", e.getAsiGroupCode());
		params.put("viewId",e.getViewId());
		params.put("executeIn", e.getExecuteIn());
		params.put("viewKey1",e.getViewKey1());
		params.put("recStatus",e.getRecStatus());
		params.put("behavior",e.getBehavior());
		params.put("editMode",e.getEditMode());
		params.put("executeOrder",e.getExecuteOrder());
		params.put("ExpScriptText",e.getScriptText());
		params.put("executeFields",new Gson().toJson(e.getExecuteFields()));
		String data = execScript(scriptJs,true,params);
		ExpressionCommitResult ret = new Gson().fromJson(data, ExpressionCommitResult.class);
		// Test runs skip the follow-up lookup of creator and creation date.
		if(ret.success && !test){
			Modification m = getModificationUserForExpression(e.getName());
			e.setCreatedBy(m.getUser());
			e.setCreationDate(m.getDate());
		}
		return ret;
	}

	@Override
	public Tables getGroupTables(String asiGroup, int type) throws IOException{
		String scriptJs = getLocalEMSE("getASIGroupTables.js");
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("ASICODE", asiGroup);
		// The numeric type is sent as text and also stamped on the returned Tables.
		params.put("VIEWID", type+"");
		String data = execScript(scriptJs,false,params);
		Tables ret = new Gson().fromJson(data, Tables.class);
		ret.setType(type+"");
		return ret;
	}

	@Override
	public ExpressionCommitResult deleteExpression(Expression e) throws IOException{
		requireEditOperation();
		String scriptJs = getLocalEMSE("deleteExpression.js");
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("expressionName", e.getName());
		String data = execScript(scriptJs,true,params);
		ExpressionCommitResult ret = new Gson().fromJson(data, ExpressionCommitResult.class);
		// The cache is cleared only after a successful delete.
		if(ret.success){
			clearCache();
		}
		return ret;
	}


}
