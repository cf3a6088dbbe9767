/*
 * Talks to the remote server over HTTP for scripts, expressions, module metadata and the session
 * itself. Every request goes through the private get and post helpers into sendRequest.
 * sendRequest adds no-cache headers and opens the getAaUrl-side session when its CFID cookie is
 * missing. When a reply body points to hostSignon.do, it clears cookies, logs in again and replays
 * the request. Script save and delete set the shared bypass302 flag around their post so a 302
 * reply is accepted. Expression calls retry until the body starts with "{", and admin calls unwrap
 * JSON text nested inside a JSON envelope.
 */
package cyderix.remote;

import cyderix.api.factory.ProjectSettings;
import cyderix.api.util.FileUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HttpConnector extends Connector {

	/**
	 * Sign-on endpoint built in init from the base URL; login posts login_form to it, so both must
	 * be set before login runs.
	 */
	protected String login_url;
	protected String login_form;
	/**
	 * When true, sendRequest accepts a 302 status instead of throwing; only saveScript and
	 * deleteScript turn it on, and only around a single post.
	 */
	protected boolean bypass302;
	/**
	 * Cached result of getToken; this class computes it once and never resets it.
	 */
	private String token=null;
	/**
	 * Re-login attempts made by sendRequest, shared by nested and later requests; capped at 20 and
	 * set back to 0 once a request completes.
	 */
	protected int tries=0;

	public HttpConnector(ProjectSettings settings) throws IOException {
		super(settings);
	}

	/**
	 * The password goes into the form twice, under password and password1, and the agency goes in
	 * as servProvCode.
	 */
	@Override
	protected void init(ProjectSettings settings) throws Exception {
		String baseUrl= settings.getUrl();		
		// The whole sign-on is one POST with the credentials in the form body, not the URL. Each value is
		// URL-encoded as UTF-8 so characters like & or = in a password cannot split the form.
		login_url=  baseUrl + "security/hostSignon.do";
		login_form = "hostSignOn=true&cyderix_select_language=en_US&action=signon&action=JSwitchLanguage&password=";
		String password = URLEncoder.encode(getSettings().getPassword(), "UTF-8");
		login_form+=password+"&password1="+password+"&servProvCode="+URLEncoder.encode(getSettings().getAgency(), "UTF-8");
		login_form+="&submit.x=37&submit.y=12&successUrl=&switchLanguageForV360=false&username=" + URLEncoder.encode(getSettings().getUser(), "UTF-8");
				
		// Sign-on and ordinary requests expect status 200, so a 302 raises an IOException by
		// default.
		bypass302=false;		
	}


	/**
	 * Creates or updates a server-side script through the event manager form, choosing
	 * AddScriptSubmit or UpdateScriptSubmit by create. Success is read from the reply page, not
	 * the status. It counts only when the page has exactly one link and that link ends in
	 * ScriptSearch or NORMAL_SCRIPT_SEARCH=Y. The script's modification user and date are then
	 * refreshed from the server.
	 */
	@Override
	public ExpressionCommitResult saveScript(Script script, boolean create) throws IOException {

		requireEditOperation();		
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SCRIPT_TEXT", script.getScriptText()));
		if (create)
			params.add(new BasicNameValuePair("FUSEACTION","AddScriptSubmit"));
		else 
			params.add(new BasicNameValuePair("FUSEACTION","UpdateScriptSubmit"));
			
		params.add(new BasicNameValuePair("SCRIPT_CODE", script.getCode()));
		// The code is sent as both the current and the new code, so an update keeps the same code.
		params.add(new BasicNameValuePair("SCRIPT_CODE_NEW", script.getCode()));
		params.add(new BasicNameValuePair("SCRIPT_INITIALIZER", ""));
		params.add(new BasicNameValuePair("SCRIPT_TITLE",script.getLabel()));
		params.add(new BasicNameValuePair("SCRIPT_INITIALIZER", ""));
		params.add(new BasicNameValuePair("x","19"));
		params.add(new BasicNameValuePair("y","6"));

		String url= settings.getAaUrl()+"i18n/admin/eventmanager/index.cfm";
		
		// The submit answers with a redirect, so 302 must not raise; finally restores the flag
		// even when post throws, keeping later requests strict.
		bypass302 = true;
		String data="";
		try {
			data = post(url,params);	
		} finally {
			bypass302 = false;
		}
		Document doc = Jsoup.parse(data);
		Elements aa = doc.getElementsByTag("a");
		
		ExpressionCommitResult res = new ExpressionCommitResult();				
		
		// Any other page, for example one with no links or two links, leaves success false, and
		// commonError is set below.
		if(aa.size()==1){
			String link = aa.first().attr("HREF");
			//success
			if(link.endsWith("ScriptSearch") || link.endsWith("NORMAL_SCRIPT_SEARCH=Y")){
				res.success = true;
				res.message= "Saved to server";
				
				Modification m = getModificationUserForScript(script.getCode());
				script.setModificationDate(m.getDate());
				script.setModificationUser(m.getUser());				
			}			
			
		}
		
		if(!res.success)
			res.commonError = "Error Saving to server";
		
		return res;	
	}
 
	
	/**
	 * Builds a JavaScript program by prefixing the bundled getToken.js with variable declarations,
	 * runs it through testScript and caches the output. Gson.toJson turns each value into a
	 * quoted, escaped string literal, so quotes or backslashes in the password do not break the
	 * generated script. A null result from testScript leaves the cache empty, so the next call
	 * runs the script again.
	 */
	@Override
	public String getToken() throws IOException {		
		if(token==null){
			InputStream is=getResourceStream("getToken.js");		
			
			StringWriter writer = new StringWriter();
			IOUtils.copy(is, writer, "UTF-8");
			
			is.close();	
			String script= writer.toString();
			Gson gson = new Gson();
			String header = "var bizUrl = " + gson.toJson(getServerInfo().bizurl) +";\n";

			header+="var agency = " + gson.toJson(settings.getAgency()) + ";\n";
			header+="var userid = " + gson.toJson(getSettings().getUser()) + ";\n";					
			header+="var password = " + gson.toJson(getSettings().getPassword()) + ";\n";
	
			token = testScript(header + script);
		}
		return token;
	}

 
	/**
	 * Runs script text through the event manager's ScriptTest action and returns the trimmed value
	 * of the id_SCRIPT_OUTPUT field in the reply page. With commit false the request asks the
	 * server to always roll back. With commit true the edit check runs first and the request asks
	 * for a commit if the script succeeds.
	 */
	@Override
	public String execScript(String js, boolean commit) throws IOException{
		if(commit)
			requireEditOperation();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		if(commit)
			params.add(new BasicNameValuePair("COMMIT_TRANSACTION", "Commit If Successful"));
		else
			params.add(new BasicNameValuePair("COMMIT_TRANSACTION","Always Rollback"));

		params.add(new BasicNameValuePair("FUSEACTION","ScriptTest"));
		params.add(new BasicNameValuePair("SCRIPT_INITIALIZER", ""));
		params.add(new BasicNameValuePair("SCRIPT_OUTPUT", ""));
		params.add(new BasicNameValuePair("SCRIPT_TEXT", js));
		params.add(new BasicNameValuePair("x","19"));
		params.add(new BasicNameValuePair("y","6"));
		
		String url= settings.getAaUrl()+"i18n/admin/eventmanager/index.cfm";		 
		String data = post(url,params);
		return getdataFromHtml(data, "id_SCRIPT_OUTPUT"); 
	}

	/**
	 * Executes every GET and POST of this class and returns the response body as a string.
	 * checkConnection matters only for URLs under getAaUrl: there, a missing CFID cookie triggers
	 * aaConnect first.
	 */
	public String sendRequest(HttpRequestBase method,boolean checkConnection)throws IOException {
		String data = "";
		// Both headers ask caches along the way not to answer with a stored copy, so the session
		// checks below see a live reply.
		method.setHeader(new BasicHeader("Pragma", "no-cache"));
		method.setHeader(new BasicHeader("Cache-Control", "no-cache"));
		
		if(checkConnection && method.getURI().toString().startsWith(settings.getAaUrl())){
			//make sure the AA session cookie exists
			Cookie cfid = getCookie("CFID");
			if(cfid==null){				
				aaConnect();				
			}
		}

		CloseableHttpResponse res=null;
		try {
			res=httpclient.execute(method);			
			HttpEntity entity = res.getEntity();		
			data = EntityUtils.toString(entity);
			// A body mentioning hostSignon.do means the session was lost. Cookies are cleared, the
			// connector logs in again and the same request is resent recursively. tries caps this
			// at 20 and is reset when a request succeeds or an AuthenticationException is thrown.
			if(data.contains("hostSignon.do")){
				// A wrong-password page also mentions hostSignon.do; it is detected first, so bad
				// credentials fail at once instead of running through 20 re-logins.
				if(data.toLowerCase().contains("invalid username or password.")){
					throw new AuthenticationException("Invalid Username or Password");
				}
				if(tries>=20){
					throw new AuthenticationException("Failed to login with " + getSettings().getUser());
				}
				tries++;
				cookieStore.clear();
				// login itself goes through sendRequest, so a failing login can nest further
				// retries, all counted by the same tries field.
				login();
				data = sendRequest(method,checkConnection);				
			}

			// Any status other than 200 throws, except a 302 while bypass302 is set, whose body is
			// returned as it is.
			if (res.getStatusLine().getStatusCode() != 200)  {
				if(res.getStatusLine().getStatusCode()==302 && bypass302){
					
				}else{
					throw new IOException(res.getStatusLine().toString());
				}				
				
			}		
			// Reaching this point means the request completed, so the retry budget is restored for
			// the next failure.
			tries = 0;
			EntityUtils.consume(entity);		

		} catch(ArrayIndexOutOfBoundsException | NoSuchElementException ex){
			if(tries<20){
				tries++;
				cookieStore.clear();
				login();
				data = sendRequest(method, checkConnection);
			}
			else{
				throw ex;
			}
		} catch(IOException e){			
			e.printStackTrace();
			if( e instanceof UnknownHostException){
				throw new IOException("Could not connect to Server: " + e.getMessage());
			}else{
				throw e;
			}
		} catch(AuthenticationException ex){
			ex.printStackTrace();
			tries = 0;
			throw new IOException(ex);
		} finally{
			// Closing in finally releases the response even when a retry or an exception skipped
			// the consume step.
			if(res!=null){
				res.close();
			}
		}
		return data;
	}

	
	
	/**
	 * Posts the delete form, then asks whether the expression still has a modification record.
	 * While it does, the delete is sent again, up to maxnumberofTries more times. Success means
	 * the lookup finally returned null. Example: with maxnumberofTries at 3, the form is posted at
	 * most four times.
	 */
	@Override
	public ExpressionCommitResult deleteExpression(Expression e)
			throws IOException {
		requireEditOperation();
		String url = settings.getUrl() + "portlets/expression/expressionList.do";
		post(url, e.getDeleteParams());
		Modification m= getModificationUserForExpression(e.getName());
		
		// This local tries shadows the field, so these retries never touch sendRequest's re-login
		// counter.
		int tries=1;
		while(m!=null && tries <= maxnumberofTries){
			post(url, e.getDeleteParams());
			m= getModificationUserForExpression(e.getName());
			tries++;
		}
		ExpressionCommitResult ret = new ExpressionCommitResult();		
		if(m!=null){
			ret.message = "Could not delete Expression with Name " + e.getName();
			ret.commonError = "Unknown Error";
			ret.success = false;
		}else{
			ret.success = true;
		}
		return ret;
	}

	/**
	 * Starts from an empty cookie jar and posts the prepared form. Success is recognised only when
	 * the body equals, ignoring case, a one-line script that sets the top window location; any
	 * other body throws. getSchema then runs with the new session.
	 */
	@Override
	public void login() throws IOException {
		cookieStore.clear();
		HttpPost post = new HttpPost(login_url);
		post.setEntity(new StringEntity(login_form, ContentType.APPLICATION_FORM_URLENCODED));
		String data= sendRequest(post, true);		
		if(!data.equalsIgnoreCase("<script>window.top.location='';</script>")){
			throw new IOException("Could not login to " + settings.getUrl() + " using " + getSettings().getUser()); 
		}
		getSchema();
	}


	/**
	 * Fetches the list of module names from the admin service, then builds one Module per name and
	 * lets it download its own record types, advancing the monitor by one per module. Cancelling
	 * stops the loop and returns the modules gathered so far.
	 */
	@Override
	public Modules getModules(IProgressMonitor monitor)throws IOException {
		Modules modules = new Modules();		
		JsonArray arrmodules= adminRequest("module").getAsJsonArray();		
		monitor.beginTask("Downloading Modules info", arrmodules.size());
		for (int i = 0; i < arrmodules.size() && !monitor.isCanceled(); i++) {
			String name= arrmodules.get(i).getAsString();			
			monitor.subTask(name);
			Module m = new Module(name);
			m.loadFromServer(monitor,this);		
			modules.add(m);
			monitor.worked(1);
		}		
		return modules;
	} 
	
	/**
	 * Appends agency, user and format=JSON to an admin service path, joining with & when the path
	 * already has a query and with ? otherwise. Example: "module" becomes
	 * "module?serviceProviderCode=…", while "application/recordtype/module?moduleName=X" gets
	 * "&serviceProviderCode=…". The reply is an envelope whose success flag must be true. Its
	 * result member holds JSON text, which is parsed a second time and returned.
	 */
	public JsonElement adminRequest(String module) throws IOException{
		int idx = module.indexOf("?");
		if(idx > 0){
			if(idx!=module.length()){
				module+="&";
			}
		}else{
			module+="?";
		}
		module+="serviceProviderCode=" + URLEncoder.encode(settings.getAgency(), "UTF-8") +"&userID=" + URLEncoder.encode(getSettings().getUser(), "UTF-8") + "&format=JSON"; 
		 
		String data = get(settings.getUrl()  + "av-proxy/av-biz-ws/services/admin/" + module);
		JsonObject res = new JsonParser().parse(data).getAsJsonObject();
		if(!res.get("success").getAsBoolean()){
			throw new IOException("Server Error");
		}
		String ret= res.get("result").getAsString();
		return new JsonParser().parse(ret);
	}

	
	/**
	 * Linear search of the shared cookie store: returns the first cookie whose name matches
	 * exactly, or null when none does.
	 */
	protected Cookie getCookie(String name){
		Cookie ret = null;
		for (Cookie c:cookieStore.getCookies()){
			if(c.getName().equals(name)){
				ret = c;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Prints each stored cookie with its index to standard output.
	 */
	protected void debugCookies(){
		List<Cookie> cookies = cookieStore.getCookies();
		for(int i=0;i<cookies.size();i++){
			System.out.println(i + "- " + cookies.get(i).toString());
		}
	}
	
	/**
	 * Opens the session on the getAaUrl side with two GETs in this order, the second naming the
	 * user in upper case. Both pass checkConnection false, so sendRequest does not see the
	 * still-missing CFID and call aaConnect again.
	 */
	protected void aaConnect() throws IOException{		
		get(settings.getAaUrl() + "index.cfm?fuseaction=CheckUser", false);		
		get(settings.getAaUrl() + "i18n/login/index.cfm?FUSEACTION=NonExpiredUser&user=" +  URLEncoder.encode(getSettings().getUser().toUpperCase(), "UTF-8"), false);
	}
	
	/**
	 * Cuts the script body out of the raw HTML by plain, case-sensitive string search. It finds
	 * the SCRIPT_TEXT textarea tag, skips past the end of that opening tag, and takes everything
	 * up to </TEXTAREA>. Example: …<TEXTAREA NAME="SCRIPT_TEXT" ROWS=5>abc</TEXTAREA> gives abc. A
	 * textarea that closes immediately gives an empty string, and a step that finds nothing
	 * throws. The text is returned without HTML unescaping.
	 */
	private String extractScriptText(String data) throws IOException{
		
		String text="";
		boolean error = true;
		int start = data.indexOf("<TEXTAREA NAME=\"SCRIPT_TEXT\"");
		if(start>0){
			text = data.substring ( start);
			start = text.indexOf(">");
			if(start>0){
				text = text.substring( start + 1);
				start = text.indexOf("</TEXTAREA>");
				if(start>0){
					text = text.substring(0,start);
					error=false;
				}else if(start==0){
					//empty
					error=false;
					text="";
				}
			}
		}

		if(error){
			throw new IOException("Could not parse script data from cyderix. please contact the support");
		}
		
		return text;
	}

	/**
	 * Deserialises the expression JSON with Gson, then fills in the name and the creator and date
	 * from the modification lookup. enabled is true only when the record status is A, in either
	 * case.
	 */
	@Override
	public Expression getExpression(String name) throws ClientProtocolException,IOException {			
		String expressionData = getExpressionData(name);
		
		Expression e = new Gson().fromJson(expressionData, 	Expression.class);	
		
		e.setName(name);
		
		Modification x = getModificationUserForExpression(name);					
		e.setCreatedBy(x.getUser());			
		e.setCreationDate(x.getDate());
		e.setEnabled("A".equalsIgnoreCase(e.getRecStatus()));			
		
		return e;
	}
	
	/**
	 * Loads the edit page for one script code, URL-encoded into the query, and returns the
	 * textarea contents.
	 */
	@Override
	public String getScriptData(String scriptCode) throws UnsupportedEncodingException,IOException {
		 
		String url = settings.getAaUrl() + "i18n/admin/eventmanager/index.cfm?FUSEACTION=UpdateScript&SCRIPT_CODE="+URLEncoder.encode(scriptCode, "UTF-8");
		String data = get(url);

		return extractScriptText(data);
	}

	/**
	 * Parses the page with Jsoup and returns the trimmed form value of the element with the given
	 * id, throwing when no element has that id.
	 */
	private String getdataFromHtml(String data,String tagid) throws IOException{
		Document doc= Jsoup.parse(data);
		Element eltScriptText = doc.getElementById(tagid);
		if(eltScriptText==null)
			throw new IOException("Could not find tag with ID " + tagid);
		return eltScriptText.val().trim();
	}

	private String post(String url) throws IOException {
		return post(url, null);
	}

	private String post(String url, ArrayList<NameValuePair> params)throws IOException {
		return post(url,params,true);
	}

	/**
	 * Fields are encoded with FileUtil.getCharset; a null list sends a POST with no body.
	 */
	private String post(String url, ArrayList<NameValuePair> params,boolean checkConnection)
			throws IOException {
		
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params,FileUtil.getCharset()));
		}
		
		return sendRequest(post,checkConnection);
	}
	
	private String get(String url) throws IOException{
		return  get(url,true);
	}

	/**
	 * In this class only aaConnect passes false, which keeps it from re-entering the session
	 * check.
	 */
	private String get(String url, boolean checkConnection) throws IOException{
		return sendRequest(new HttpGet(url),checkConnection);
	}
 

	/**
	 * Posts the expression form and re-posts until the reply begins with "{", at most
	 * maxnumberofTries more times, then maps the JSON onto ExpressionCommitResult. After a
	 * successful non-test save, the creator and date on e are refreshed from the server.
	 */
	@Override
	public ExpressionCommitResult commitExpression(Expression e,boolean test, boolean create) throws UnsupportedEncodingException,IOException {

		requireEditOperation();

		String url = this.settings.getUrl() + "portlets/expression/expressionForm.do";
		String data = post(url, e.getPostParams(test,create));
		
		int tries=1;
		while(!data.startsWith("{") && tries <= maxnumberofTries){
			data = post(url, e.getPostParams(test,create));
			tries++;
		}
		
		if(!data.startsWith("{")){
			//could not save invalid response
			throw new IOException("Invalid Server Response");
		}
		
		ExpressionCommitResult ret = new Gson().fromJson(data, ExpressionCommitResult.class);
		
		//fix modification date
		if(ret.success && !test){
			Modification m= getModificationUserForExpression(e.getName());
			e.setCreatedBy(m.getUser());
			e.setCreationDate(m.getDate());
		}
		return ret;
	}
	
	
	/*
	@return serialized content that can be parsed by gson
	 */
	private String getExpressionData(String name) throws IOException{
		// The current time goes into the XXXX parameter, so each call uses a different URL.
		name= URLEncoder.encode(name,"UTF-8");
		
		String url = settings.getUrl() + "portlets/expression/expressionForm.do?expressionName="
				+ name
				+ "&mode=get&portlet_language=en_US&XXXX="
				+ System.currentTimeMillis();
		
		String data=get(url);
		
		
		int tries=1;
		// Repeats the same GET until the body starts with "{", at most maxnumberofTries more
		// times; a body that never does throws below.
		while(!data.startsWith("{") && tries <= maxnumberofTries){
			data = get(url);
			tries++;
		}

		if(!data.startsWith("{")){
			//invalid response
			throw new IOException("Invalid Server Response");
		}
				
		return data;
	}

	/**
	 * Requests the table tree for one ASI group and view type, retrying like the other expression
	 * calls until a JSON object arrives, then converts its items array into Tables. type fills
	 * both selectedViewID and viewIDsToRetrieve.
	 */
	@Override
	public Tables getGroupTables(String asiGroup,int type) throws IOException{

		asiGroup = URLEncoder.encode(asiGroup,"UTF-8");
		String url = settings.getUrl()
				+ "portlets/expression/expressionForm.do?mode=retrieveTree&retrieveViewKey1Options=false;";
		url += "&asiGroupCode=" + asiGroup
				+ "&selectedViewID="+type+"&viewIDsToRetrieve="+type;

		String data = post(url);

		int tries=1;
		while(!data.startsWith("{") && tries <= maxnumberofTries){
			data = post(url);
			tries++;
		}

		if(!data.startsWith("{")){
			//invalid response
			throw new IOException("Invalid Server Response");
		}

		JsonObject res = new JsonParser().parse(data).getAsJsonObject();						
		return new Gson().fromJson(res.get("items").getAsJsonArray(), Tables.class);
	}

	/**
	 * Same exchange as saveScript, but with the DeleteScript action: a 302 is tolerated for the
	 * single post, and success needs exactly one link ending in ScriptSearch or
	 * NORMAL_SCRIPT_SEARCH=Y.
	 */
	@Override
	public ExpressionCommitResult deleteScript(Script s) throws IOException  {

		requireEditOperation();

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("FUSEACTION","DeleteScript"));
		params.add(new BasicNameValuePair("SCRIPT_CODE",s.getCode()));
		params.add(new BasicNameValuePair("x","19"));
		params.add(new BasicNameValuePair("y","6"));

		String url= settings.getAaUrl()+"i18n/admin/eventmanager/index.cfm";
		
		bypass302 = true;
		String data="";
		try {
			data = post(url,params);	
		} finally {
			bypass302 = false;
		}
		Document doc = Jsoup.parse(data);
		Elements aa = doc.getElementsByTag("a");
		
		ExpressionCommitResult res = new ExpressionCommitResult();				
		
		if(aa.size()==1){
			String link = aa.first().attr("HREF");
			//success
			if(link.endsWith("ScriptSearch") || link.endsWith("NORMAL_SCRIPT_SEARCH=Y")){
				res.success = true;
				res.message= "deleted";
			}
		}
		
		if(!res.success)
			res.commonError = "Error deleting";
		
		return res;	
	}

	/**
	 * The module name is URL-encoded into the query, so adminRequest joins the remaining
	 * parameters with &.
	 */
	@Override
	public JsonArray getModuleRecords(String moduleName,
			IProgressMonitor monitor) throws IOException {
		
		return adminRequest("application/recordtype/module?moduleName=" + URLEncoder.encode(moduleName,"UTF-8")).getAsJsonArray();		
	}


}
