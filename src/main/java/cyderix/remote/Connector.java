/*
 * Holds a project's settings, one HTTP client with its cookie store, and a retry count for the
 * subclasses, which implement login, transport and the script and expression calls. Most queries
 * here are built as JavaScript that calls aa.db.select or aa.db.update with Gson-encoded SQL and
 * parameters, run through execScript, and the printed JSON is mapped back by Gson. Bundled scripts
 * are read from the classpath folder /cyderix/remote/emse/. The constructor calls init at once,
 * before any subclass field initializer or constructor body has run, so init cannot rely on them.
 */
package cyderix.remote;

import cyderix.api.factory.ProjectSettings;
import cyderix.remote.db.DataSet;
import cyderix.remote.db.Row;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base of the server connectors. The subclasses carry the transport; the helpers here run bundled
 * or inline EMSE scripts through execScript and parse what they print.
 */
public abstract class Connector {

	/** Where the server runs: bizurl without a trailing slash, avurl the address for a browser. */
	public static class ServerInfo {
		public String bizurl;
		public String avurl;
	}

	protected ProjectSettings settings;
	/**
	 * The client uses this store by default, so cookies set during login are sent with later
	 * requests made through httpclient.
	 */
	protected CookieStore cookieStore = new BasicCookieStore();
	protected CloseableHttpClient httpclient = HttpClients.custom().setDefaultCookieStore(cookieStore).build();
	/**
	 * Not read in this class; only subclasses can use it.
	 */
	protected int maxnumberofTries = 3;

	public Connector(ProjectSettings settings) throws IOException {
		this.settings = settings;
		// IOExceptions pass through unchanged. Any other exception from init is wrapped with its
		// cause kept, so callers handle a single type.
		try {
			init(settings);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	protected abstract void init(ProjectSettings settings) throws Exception;

	public abstract ExpressionCommitResult saveScript(Script script, boolean create) throws IOException;

	public abstract String getToken() throws IOException;

	public abstract String execScript(String js, boolean commit) throws IOException;

	public abstract ExpressionCommitResult deleteExpression(Expression e) throws IOException;

	public abstract void login() throws IOException;

	public abstract Modules getModules(IProgressMonitor monitor) throws IOException;

	public abstract Expression getExpression(String name) throws IOException;

	public abstract String getScriptData(String scriptCode) throws IOException;

	public abstract ExpressionCommitResult commitExpression(Expression e, boolean test, boolean create) throws IOException;

	public abstract Tables getGroupTables(String asiGroup, int type) throws IOException;

	public abstract ExpressionCommitResult deleteScript(Script s) throws IOException;

	public abstract JsonArray getModuleRecords(String moduleName, IProgressMonitor monitor) throws IOException;

	public ProjectSettings getSettings() {
		return settings;
	}

	/**
	 * Throws instead of returning false, so the calling write operation stops before reaching the
	 * server.
	 */
	public void requireEditOperation() throws IOException {
		if (settings.isReadOnly())
			throw new IOException("Project " + settings.getName() + " is read-only");
	}

	public InputStream getResourceStream(String name) {
		// Class.getResourceAsStream returns null when no such bundled resource exists.
		return Connector.class.getResourceAsStream("/cyderix/remote/emse/" + name);
	}

	public String getLocalEMSE(String name) throws IOException {
		try (InputStream in = getResourceStream(name)) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	public String getResourceText(String name) throws IOException {
		return getLocalEMSE(name);
	}

	public String execEMSE(String name, String header) throws IOException {
		// The header text is placed before the bundled script, and the run is not committed.
		return execScript(header + getLocalEMSE(name), false);
	}

	public String testScript(String js) throws IOException {
		return execScript(js, false);
	}

	/** Runs sql on the server with the params bound and maps the rows (keyed by upper-case column) to type. */
	public <T> T select(Class<T> type, String sql, String... params) throws IOException {
		Gson g = new Gson();
		// Gson-encoding the SQL and params turns them into JavaScript string and array literals,
		// with quotes escaped. For sql "select 1" and no params, the script is
		// aa.print(JSON.stringify(aa.db.select("select 1", []))).
		String js = "aa.print(JSON.stringify(aa.db.select(" + g.toJson(sql) + ", " + g.toJson(params) + ")));";
		return g.fromJson(execScript(js, false), type);
	}

	private <T> T first(T[] rows) {
		// Returns null for no rows and ignores any later rows.
		return rows.length == 0 ? null : rows[0];
	}

	/** The server's scripts reach the agency database only, so the datasource is not used. */
	public int execUpdate(String datasource, String sql, ArrayList<String> params) throws IOException {
		Gson g = new Gson();
		// The server prints the affected row count, which is parsed here, and output that is not
		// an integer throws NumberFormatException. This run is committed, unlike the read helpers.
		return Integer.parseInt(execScript("aa.print(aa.db.update(" + g.toJson(sql) + ", " + g.toJson(params) + "));", true));
	}

	/** Stores the bundled script code.js as the server script code, creating or updating it. */
	public void deployScript(String code) throws IOException {
		// Built the way getScripts builds one, with the code also used as the title and with empty
		// user and date.
		Script s = new Script(code, code, "", "");
		s.setScriptText(getLocalEMSE(code + ".js"));
		// A script with no modification row on the server is created; an existing one is updated.
		ExpressionCommitResult res = saveScript(s, getModificationUserForScript(code) == null);
		if (!res.success)
			throw new IOException(res.commonError);
	}

	public ServerInfo getServerInfo() throws IOException {
		ServerInfo info = new ServerInfo();
		info.avurl = execScript("aa.print(aa.getServerURL());", false);
		// Only trailing slashes are stripped, so "x/av//" gives bizurl "x/av" while avurl keeps
		// both slashes.
		info.bizurl = info.avurl.replaceAll("/+$", "");
		return info;
	}

	public DataSet getSchema() throws IOException {
		// Lists every column of the current schema, ordered by table name and then by column
		// position.
		return select(DataSet.class, "select TABLE_NAME, COLUMN_NAME, DATA_TYPE from INFORMATION_SCHEMA.COLUMNS "
				+ "where TABLE_SCHEMA = SCHEMA() order by TABLE_NAME, ORDINAL_POSITION");
	}

	public Modification getModificationUserForScript(String code) throws IOException {
		// Null when the agency has no script with this code, which is how deployScript chooses
		// create.
		return first(select(Modification[].class, "select REC_FUL_NAM, REC_DATE from REVT_AGENCY_SCRIPT "
				+ "where SERV_PROV_CODE = ? and SCRIPT_CODE = ?", settings.getAgency(), code));
	}

	/** Null when the expression does not exist. */
	public Modification getModificationUserForExpression(String name) throws IOException {
		return first(select(Modification[].class, "select REC_FUL_NAM, REC_DATE from EXPRESSIONS "
				+ "where SERV_PROV_CODE = ? and EXPRESSION_NAME = ?", settings.getAgency(), name));
	}

	public boolean clearCache() throws IOException {
		// The server prints true or false, and any other output parses as false.
		return Boolean.parseBoolean(execScript(
				"aa.print(com.cyderix.aa.emse.dom.service.CachedService.getInstance().clear());", false));
	}

	public Scripts getScripts(IProgressMonitor monitor) throws IOException {
		Scripts ret = new Scripts();
		// Only the listing columns are fetched; the script text comes separately through
		// getScriptData.
		for (Row r : select(DataSet.class, "select SCRIPT_CODE, SCRIPT_TITLE, REC_FUL_NAM, REC_DATE from REVT_AGENCY_SCRIPT "
				+ "where SERV_PROV_CODE = ? order by SCRIPT_CODE", settings.getAgency()))
			ret.add(new Script(r.get("SCRIPT_CODE"), r.get("SCRIPT_TITLE"), r.get("REC_FUL_NAM"), r.get("REC_DATE")));
		return ret;
	}

	/** A scriptCode of "" removes the association. */
	public void associatePageFlowScript(String recFullPath, String step, String page, String event, String scriptCode)
			throws IOException {
		// Event names map by position to columns, so "On Before Click" is index 1 and gives
		// BEFORE_CLICK_SCRIPT. Any other name is refused before the SQL is built, so only these
		// three column names reach the statement.
		int i = Arrays.asList("On Load", "On Before Click", "On After Click").indexOf(event);
		if (i < 0)
			throw new IOException("Unknown page flow event " + event);
		String column = new String[] { "ONLOAD_SCRIPT", "BEFORE_CLICK_SCRIPT", "AFTER_CLICK_SCRIPT" }[i];
		String agency = settings.getAgency();
		// nullif turns an empty code into NULL, clearing the column. The record type is matched by
		// joining module, type, subtype and category with '/', so recFullPath must be in that
		// four-part form.
		int count = execUpdate("jetspeed", "update PAGE_FLOW_PAGES set " + column + " = nullif(?, '') where SERV_PROV_CODE = ? "
				+ "and PF_CODE = (select PAGEFLOW_CODE from RECORD_TYPES where SERV_PROV_CODE = ? and "
				+ "MODULE_NAME || '/' || R1_PER_TYPE || '/' || R1_PER_SUB_TYPE || '/' || R1_PER_CATEGORY = ?) "
				+ "and STEP_NAME = ? and PAGE_NAME = ?",
				new ArrayList<String>(Arrays.asList(scriptCode, agency, agency, recFullPath, step, page)));
		// A count other than one is reported as an error; zero means no page matched that record
		// type, step and page.
		if (count != 1)
			throw new IOException("No page " + page + " in step " + step + " of " + recFullPath);
	}

	public PageFlow getPageFlow(String code) throws IOException {
		PageFlow ret = new PageFlow(code);
		// Rows come in step order, then in page order within a step, and are added in that order.
		for (Row r : select(DataSet.class, "select * from PAGE_FLOW_PAGES where SERV_PROV_CODE = ? and PF_CODE = ? "
				+ "order by STEP_ORDER, PAGE_ORDER", settings.getAgency(), code))
			ret.add(r);
		return ret;
	}

	public ArrayList<MasterScript> getMasterScripts(IProgressMonitor monitor) throws IOException {
		ArrayList<MasterScript> ret = new ArrayList<MasterScript>();
		// Ordered by code and then version, so all versions of a script are adjacent.
		for (Row r : select(DataSet.class, "select SCRIPT_CODE, VERSION, REC_FUL_NAM, REC_DATE from MASTER_SCRIPTS "
				+ "where SERV_PROV_CODE = ? order by SCRIPT_CODE, VERSION", settings.getAgency()))
			ret.add(new MasterScript(r.get("SCRIPT_CODE"), r.get("VERSION"), r.get("REC_FUL_NAM"), r.get("REC_DATE")));
		return ret;
	}

	public String getMasterScriptData(MasterScript script) throws IOException {
		// Fetches the text of one exact version, and a missing row becomes an IOException rather
		// than null.
		Row r = first(select(Row[].class, "select SCRIPT_TEXT from MASTER_SCRIPTS where SERV_PROV_CODE = ? "
				+ "and SCRIPT_CODE = ? and VERSION = ?", settings.getAgency(), script.getCode(), script.getVersion()));
		if (r == null)
			throw new IOException("Master script " + script + " not found");
		return r.get("SCRIPT_TEXT");
	}

	public Template getTemplate(String name) throws IOException {
		// All template columns are mapped by Gson onto Template, and no match becomes an
		// IOException.
		Template t = first(select(Template[].class, "select * from TEMPLATES where SERV_PROV_CODE = ? and TEMPLATE_NAME = ?",
				settings.getAgency(), name));
		if (t == null)
			throw new IOException("Template " + name + " not found");
		return t;
	}
}
