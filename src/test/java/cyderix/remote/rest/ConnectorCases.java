/*
 * Holds the connector tests shared by REST and CLOUD, and each subclass only names its type
 * through type(). One stub server seeded from connector.sql is started per test class. Its base
 * URL serves as the project's BIZ Url and, through the cyderix.cloud.url property, as the cloud
 * address. connect() builds the settings, picks CloudConnector or RestConnector and logs in, so
 * each test starts with a live token. fails() checks that a call throws an IOException with an
 * exact message.
 */
package cyderix.remote.rest;

import static org.junit.Assert.*;

import cyderix.api.factory.ProjectSettings;
import cyderix.remote.Expression;
import cyderix.remote.ExpressionCommitResult;
import cyderix.remote.MasterScript;
import cyderix.remote.Module;
import cyderix.remote.Modules;
import cyderix.remote.PageFlowStep;
import cyderix.remote.RecordType;
import cyderix.remote.Script;
import cyderix.remote.Scripts;
import cyderix.remote.Table;
import cyderix.remote.Template;
import cyderix.tests.Stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The connector tests against the server stand-in, run by RestConnectorTest and CloudConnectorTest. */
public abstract class ConnectorCases {

	protected static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/connector.sql") + "/";
		// Set before any connector is built so that a CloudConnector reaches the stub. It is
		// cleared after the class so it does not affect other classes.
		System.setProperty("cyderix.cloud.url", base);
	}

	@AfterClass
	public static void clear() {
		System.clearProperty("cyderix.cloud.url");
	}

	protected abstract String type();

	protected RestConnector connect(String agency, String password, boolean readOnly) throws IOException {
		// In ProjectSettings' argument order, the BIZ Url is the stub's base and the environment
		// is DEV. This covers what REST validation and CLOUD validation each require.
		ProjectSettings s = new ProjectSettings("P", "", agency, "ADMIN", password, "", type(), base, readOnly, "", "", "", false, "", "DEV");
		// CloudConnector is a RestConnector, so both types run the same calls.
		RestConnector c = type().equals("CLOUD") ? new CloudConnector(s) : new RestConnector(s);
		c.login();
		return c;
	}

	protected RestConnector connect() throws IOException {
		return connect("AGY", "secret", false);
	}

	protected static void fails(String message, Callable<?> call) throws Exception {
		// Only IOException is caught. Other exceptions end the test as errors, and the
		// AssertionError from fail() passes through.
		try {
			call.call();
			fail("no error");
		} catch (IOException e) {
			assertEquals(message, e.getMessage());
		}
	}

	private static Expression expression(String json) {
		// Gson reads the tests' lenient JSON, which uses single quotes and unquoted names.
		return new Gson().fromJson(json, Expression.class);
	}

	@Test
	public void loginGivesATokenAndBadCredentialsTheServerMessage() throws Exception {
		assertNotNull(connect().getToken());
		// The lambda returns the connector so it fits Callable. Bad credentials make login() throw
		// the server's message.
		fails("Invalid agency, user or password.", () -> connect("AGY", "wrong", false));
	}

	@Test
	public void execScriptKeepsChangesOnlyWithCommit() throws Exception {
		RestConnector c = connect();
		String insert = "aa.db.update(\"insert into BATCH_JOBS (SERV_PROV_CODE, JOB_NAME) values ('AGY', ?)\", ['%s']); aa.print('done');";
		assertEquals("done", c.execScript(String.format(insert, "KEPT"), true));
		assertEquals("done", c.execScript(String.format(insert, "ROLLED"), false));
		assertEquals("[{\"JOB_NAME\":\"KEPT\"}]", c.execScript("aa.print(JSON.stringify(aa.db.select('select JOB_NAME from BATCH_JOBS')))", false));
		// A script error reaches the caller as an IOException that carries the script engine's
		// message.
		fails("ReferenceError: \"nothing\" is not defined.", () -> c.execScript("nothing()", false));
	}

	@Test
	public void saveScriptCreatesThenUpdatesWithTheServerModification() throws Exception {
		RestConnector c = connect();
		Script s = new Script("NEW_ONE", "New one", "", "");
		s.setScriptText("var v = 1;");
		assertTrue(c.saveScript(s, true).success);
		s.setScriptText("var v = 2;");
		assertTrue(c.saveScript(s, false).success);
		assertEquals("ADMIN", s.getModificationUser());
		assertEquals(c.getModificationUserForScript("NEW_ONE").getDate(), s.getModificationDate());
		assertEquals("var v = 2;", c.getScriptData("NEW_ONE"));
		s.setScriptText("var v = 3;");
		// Each save after the first updates the script in place, and the label given at creation
		// shows in the script list.
		c.saveScript(s, false);
		assertEquals("var v = 3;", c.getScriptData("NEW_ONE"));
		assertEquals("New one", c.getScripts(null).getByCode("NEW_ONE").getLabel());
	}

	@Test
	public void callsGoOnWithANewTokenAfterEachServerRestart() throws Exception {
		RestConnector c = connect();
		// Two restarts on the same port, taken from base, check that recovery works again and not
		// only once after login.
		for (int i = 0; i < 2; i++) {
			Stubs.stopAll();
			Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/connector.sql", "" + java.net.URI.create(base).getPort());
			Thread.sleep(2100); // the client checks pooled connections idle for 2 s
			assertEquals("2", c.execScript("aa.print(1 + 1)", false));
		}
	}

	@Test
	public void loginSendsAPasswordWithAmpersandAndEquals() throws Exception {
		// Inserts and commits user AMP, whose password holds & and =, characters that would split
		// a form body unless encoded. Logging in with that password must still succeed.
		connect().execScript("aa.db.update(\"insert into USERS values ('AMP', 'ADMIN', 'a&b=c')\")", true);
		assertNotNull(connect("AMP", "a&b=c", false).getToken());
	}

	@Test
	public void getScriptDataReadsTheStoredText() throws Exception {
		RestConnector c = connect();
		assertEquals("function a() {}", c.getScriptData("LIB_A"));
		// An unknown code gives an empty string, not an error.
		assertEquals("", c.getScriptData("NONE"));
	}

	@Test
	public void deleteScriptRemovesOneRowAndClearsTheCache() throws Exception {
		RestConnector c = connect();
		Script s = new Script("TO_DELETE", "", "", "");
		s.setScriptText("var gone;");
		c.saveScript(s, true);
		assertEquals("var gone;", c.getScriptData("TO_DELETE"));
		assertEquals("deleted", c.deleteScript(s).message);
		assertEquals("", c.getScriptData("TO_DELETE"));
		// A second delete returns a failed result with a message rather than throwing.
		ExpressionCommitResult again = c.deleteScript(s);
		assertFalse(again.success);
		assertEquals("Script not deleted", again.message);
	}

	@Test
	public void getModulesLoadsEnabledRecordTypesWithTablesAndPageFlow() throws Exception {
		RestConnector c = connect();
		Modules modules = c.getModules(new NullProgressMonitor());
		assertEquals(2, modules.size());
		// The lowercase name "building" still finds the Building module.
		Module m = modules.getByName("building");
		// Only one record type is loaded for Building, together with its ASI, ASIT and page flow.
		assertEquals(1, m.getRecordTypes().size());
		RecordType t = m.getRecordTypes().get(0);
		assertEquals("Building/Permit/Residential/New", t.getFullPath());
		Table general = t.getASI().get(0);
		assertEquals("GENERAL", general.getLabel());
		assertEquals("Floors", general.getChildren().get(0).getLabel());
		assertEquals("Area (sqft)", general.getChildren().get(1).getLabel());
		assertEquals("CONTRACTORS", t.getASIT().get(0).getLabel());
		PageFlowStep step = t.getPageFlow().getSteps().get(0);
		assertEquals("Details", step.getName());
		assertEquals("PF_LOAD", step.getPages().get(0).getOnLoadScript());
		assertEquals("Site", step.getPages().get(1).getName());
		assertEquals("Review", t.getPageFlow().getSteps().get(1).getName());
		assertEquals("PF_LOAD", m.getPageFlowScripts().get(0).getCode());
		// The Licenses record type has no page flow, so its page flow is null.
		assertNull(modules.getByName("Licenses").getRecordTypes().get(0).getPageFlow());

		// After the alias is changed on the server, updateRecordType reloads that record type in
		// place and keeps its ASI.
		c.execScript("aa.db.update(\"update RECORD_TYPES set ALIAS = 'Renamed' where R1_PER_SUB_TYPE = 'Residential'\")", true);
		m.updateRecordType(new NullProgressMonitor(), c, t.getFullPath());
		assertEquals("Renamed", t.getAlias());
		assertEquals("GENERAL", t.getASI().get(0).getLabel());
	}

	@Test
	public void getExpressionReadsItsValues() throws Exception {
		Expression e = connect().getExpression("EXP_AREA");
		assertEquals("BLD_GRP", e.getAsiGroupCode());
		assertEquals("var x = 1;", e.getScriptText());
		assertEquals("[{\"name\":\"Area\"}]", e.getExecuteFields().toString());
		assertEquals("JANE", e.getCreatedBy());
		assertTrue(e.isEnabled());
		// An unknown expression gives null, whereas getTemplate throws for an unknown name.
		assertNull(connect().getExpression("NONE"));
	}

	@Test
	public void commitExpressionTestsWithoutSavingThenSaves() throws Exception {
		RestConnector c = connect();
		Expression e = expression("{name:'EXP_NEW', asiGroupCode:'BLD_GRP', viewId:'-1', recStatus:'A', scriptText:'var y = 2;'}");
		// A validate-only commit stores nothing and leaves createdBy unset. The real commit then
		// fills createdBy from the server.
		assertEquals("Expression is valid", c.commitExpression(e, true, true).message);
		assertNull(c.getExpression("EXP_NEW"));
		assertNull(e.getCreatedBy());
		assertEquals("Expression saved", c.commitExpression(e, false, true).message);
		assertEquals("ADMIN", e.getCreatedBy());
		assertEquals("Manual", c.getExpression("EXP_NEW").getEditMode());
		// Validating a name that now exists is reported in the result's message, not thrown.
		assertEquals("Expression EXP_NEW already exists", c.commitExpression(e, true, true).message);
		// An invalid script makes the commit fail with a commonError that starts with "Script
		// error: ". The assertion prints that error if it does not.
		ExpressionCommitResult bad = c.commitExpression(expression("{name:'EXP_NEW', scriptText:'var = ;'}"), true, false);
		assertFalse(bad.success);
		assertTrue(bad.commonError, bad.commonError.startsWith("Script error: "));
	}

	@Test
	public void deleteExpressionRemovesIt() throws Exception {
		RestConnector c = connect();
		Expression e = c.getExpression("EXP_OLD");
		assertTrue(c.deleteExpression(e).success);
		assertNull(c.getModificationUserForExpression("EXP_OLD"));
		// Deleting the expression again reports "not found" in the result.
		assertEquals("Expression EXP_OLD not found", c.deleteExpression(e).message);
	}

	@Test
	public void getScriptsListsTheServerScripts() throws Exception {
		Scripts scripts = connect().getScripts(null);
		Script lib = scripts.getByCode("LIB_A");
		assertEquals("Library A", lib.getLabel());
		assertEquals("JANE", lib.getModificationUser());
		// The label, modification user and modification date come back as the server lists them.
		assertEquals("2024-02-03 04:05:06", lib.getModificationDate());
		assertNotNull(scripts.getByCode("IDE"));
	}

	@Test
	public void masterScriptsAreSavedIntoTheWorkspaceProject() throws Exception {
		RestConnector c = connect();
		ArrayList<MasterScript> list = c.getMasterScripts(null);
		// The list shows each master script as name(version), with one entry per version.
		assertEquals("[INCLUDES_MASTER(3), INCLUDES_MASTER(4)]", list.toString());
		// One workspace project per connector type keeps the REST and CLOUD runs apart. The
		// project is created only when missing and is opened before anything is saved.
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("master_" + type());
		if (!p.exists())
			p.create(null);
		p.open(null);
		MasterScript v4 = list.get(1);
		// Saving again over the file written with "old" replaces its content. The file is named
		// name-version.js under MASTERSCRIPTS.
		v4.saveContent(p, "old");
		IFile f = v4.saveContent(p, c.getMasterScriptData(v4));
		assertEquals("/master_" + type() + "/MASTERSCRIPTS/INCLUDES_MASTER-4.js", f.getFullPath().toString());
		assertEquals("function v4() {}", IOUtils.toString(f.getContents(), StandardCharsets.UTF_8));
	}

	@Test
	public void associatePageFlowScriptSetsAndRemoves() throws Exception {
		RestConnector c = connect();
		String rec = "Building/Permit/Residential/New";
		// Review is step 1 and Summary is its page 0, whose On Before Click takes LIB_A. An empty
		// code removes the script and leaves null.
		c.associatePageFlowScript(rec, "Review", "Summary", "On Before Click", "LIB_A");
		assertEquals("LIB_A", c.getPageFlow("PF_BLD").getSteps().get(1).getPages().get(0).getOnBeforeClick());
		c.associatePageFlowScript(rec, "Review", "Summary", "On Before Click", "");
		assertNull(c.getPageFlow("PF_BLD").getSteps().get(1).getPages().get(0).getOnBeforeClick());
		// An unknown page is refused with an IOException that names the page, step and record
		// type. The block returns null so it fits Callable.
		fails("No page Nowhere in step Review of " + rec, () -> {
			c.associatePageFlowScript(rec, "Review", "Nowhere", "On Load", "LIB_A");
			return null;
		});
	}

	@Test
	public void getTemplateReadsItsTexts() throws Exception {
		RestConnector c = connect();
		Template t = c.getTemplate("PERMIT_ISSUED");
		assertEquals("Sent on issue", t.getDescription());
		assertEquals("Permit $$id$$ issued", t.getEmailSubject());
		assertEquals("Dear $$name$$", t.getEmailBody());
		assertEquals("Issued $$id$$", t.getSmsContent());
		// An unknown template throws rather than returning null.
		fails("Template NONE not found", () -> c.getTemplate("NONE"));
	}

	@Test
	public void readOnlyProjectRefusesEditsButReads() throws Exception {
		// Read-only settings make each editing call below throw "Project P is read-only", where P
		// is the project name. Reads still work.
		RestConnector c = connect("AGY", "secret", true);
		String refused = "Project P is read-only";
		Script s = new Script("LIB_A", "", "", "");
		Expression e = c.getExpression("EXP_AREA");
		fails(refused, () -> c.saveScript(s, false));
		fails(refused, () -> c.deleteScript(s));
		fails(refused, () -> c.commitExpression(e, true, false));
		fails(refused, () -> c.deleteExpression(e));
		// Running a script with commit true counts as an edit.
		fails(refused, () -> c.execScript("aa.print(1)", true));
		fails(refused, () -> {
			c.associatePageFlowScript("Building/Permit/Residential/New", "Details", "Owner", "On Load", "");
			return null;
		});
		assertEquals("GENERAL", c.getGroupTables("BLD_GRP", -1).get(0).getLabel());
		assertEquals(2, c.getModules(new NullProgressMonitor()).size());
		assertEquals("function a() {}", c.getScriptData("LIB_A"));
	}

	@Test
	public void serverWithoutIdeScriptIsReported() throws Exception {
		// Agency NOIDE logs in but has no IDE script deployed, so running a script fails with the
		// server's error code and message.
		RestConnector c = connect("NOIDE", "secret", false);
		fails("ERR00001: IDE Script is not deployed on this environment", () -> c.execScript("aa.print(1)", false));
	}
}
