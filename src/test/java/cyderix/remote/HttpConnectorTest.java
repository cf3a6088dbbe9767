/*
 * Runs the HTTP connector against a stub server seeded from connector.sql. The tests cover sign-on
 * and session recovery, and script runs that are committed or rolled back. They also cover
 * creating, reading, updating and deleting scripts and expressions, loading modules and tables,
 * REST tokens, and deploying the IDE script. Each test uses a new connector from connector() or
 * connect(), and all tests share one server started for the class.
 */
package cyderix.remote;

import static org.junit.Assert.*;

import cyderix.api.factory.ProjectSettings;
import cyderix.remote.rest.RestConnector;
import cyderix.tests.Stubs;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tests of the HTTP connector against the classic pages of the server stand-in. */
public class HttpConnectorTest {

	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/connector.sql") + "/";
	}

	private static HttpConnector connector(String agency, String password) throws IOException {
		// In ProjectSettings' argument order, the V360 Url is the stub's base and the Classic Url
		// is base + "aa/", the two URLs that HTTP validation requires. Only the agency and
		// password vary.
		return new HttpConnector(new ProjectSettings("P", base, agency, "ADMIN", password, base + "aa/", "HTTP", "", false, "", "", "",
				false, "", ""));
	}

	private static HttpConnector connect() throws IOException {
		HttpConnector c = connector("AGY", "secret");
		c.login();
		return c;
	}

	@Test
	public void loginSignsOnAndSignsOnAgainAfterALostSession() throws Exception {
		HttpConnector c = connect();
		// The password must not appear in the login URL, and both session cookies must be set.
		assertFalse(c.login_url.contains("secret"));
		assertNotNull(c.getCookie("JSESSIONID"));
		assertNotNull(c.getCookie("CFID"));
		// Clearing the cookies drops the session. execScript still returns its output, so the
		// connector signs on again by itself.
		c.cookieStore.clear();
		assertEquals("1", c.execScript("aa.print(1)", false));
		// A stale JSESSIONID for the stub's host and path is sent with the next call. The call
		// succeeds and the cookie is replaced.
		BasicClientCookie stale = new BasicClientCookie("JSESSIONID", "stale");
		stale.setDomain("127.0.0.1");
		stale.setPath("/");
		c.cookieStore.addCookie(stale);
		assertEquals("2", c.execScript("aa.print(2)", false));
		assertNotEquals("stale", c.getCookie("JSESSIONID").getValue());
	}

	@Test
	public void wrongPasswordGivesTheSignOnMessage() throws Exception {
		try {
			connector("AGY", "wrong").login();
			fail("no error");
		} catch (IOException e) {
			// The server's sign-on message is carried by the IOException's cause.
			assertEquals("Invalid Username or Password", e.getCause().getMessage());
		}
	}

	@Test
	public void execScriptKeepsChangesOnlyWithCommit() throws Exception {
		HttpConnector c = connect();
		// The %s is the job name. With commit true the row is kept, and with false it is rolled
		// back, so the select finds only KEPT.
		String insert = "aa.db.update(\"insert into BATCH_JOBS (SERV_PROV_CODE, JOB_NAME) values ('AGY', ?)\", ['%s']); aa.print('done');";
		assertEquals("done", c.execScript(String.format(insert, "KEPT"), true));
		assertEquals("done", c.execScript(String.format(insert, "ROLLED"), false));
		assertEquals("[{\"JOB_NAME\":\"KEPT\"}]", c.execScript("aa.print(JSON.stringify(aa.db.select('select JOB_NAME from BATCH_JOBS')))", false));
	}

	@Test
	public void scriptsAreCreatedUpdatedReadAndDeleted() throws Exception {
		HttpConnector c = connect();
		assertEquals("function a() {}", c.getScriptData("LIB_A"));
		Script s = new Script("NEW_ONE", "New one", "", "");
		s.setScriptText("var v = 1;");
		assertTrue(c.saveScript(s, true).success);
		// Creating the same code a second time fails.
		assertFalse(c.saveScript(s, true).success);
		s.setScriptText("var v = 2;");
		assertTrue(c.saveScript(s, false).success);
		// A save copies the server's modification user and date into the Script.
		assertEquals("ADMIN", s.getModificationUser());
		assertEquals(c.getModificationUserForScript("NEW_ONE").getDate(), s.getModificationDate());
		assertEquals("var v = 2;", c.getScriptData("NEW_ONE"));
		assertEquals("deleted", c.deleteScript(s).message);
		assertNull(c.getModificationUserForScript("NEW_ONE"));
		// Deleting an already removed script reports failure instead of throwing.
		assertFalse(c.deleteScript(s).success);
	}

	@Test
	public void expressionsAreReadSavedAndDeleted() throws Exception {
		HttpConnector c = connect();
		Expression area = c.getExpression("EXP_AREA");
		assertEquals("BLD_GRP", area.getAsiGroupCode());
		assertEquals("var x = 1;", area.getScriptText());
		assertEquals("[{\"name\":\"Area\"}]", area.getExecuteFields().toString());
		assertEquals("JANE", area.getCreatedBy());
		assertTrue(area.isEnabled());
		// Gson parses this lenient JSON, which uses single quotes and unquoted names.
		Expression e = new Gson().fromJson("{name:'EXP_NEW', asiGroupCode:'BLD_GRP', viewId:'-1', recStatus:'A', scriptText:'var y = 2;'}",
				Expression.class);
		// A validate-only commit reports the expression as valid and stores nothing, so no
		// modification user exists yet.
		assertEquals("Expression is valid", c.commitExpression(e, true, true).message);
		assertNull(c.getModificationUserForExpression("EXP_NEW"));
		assertEquals("Expression saved", c.commitExpression(e, false, true).message);
		assertEquals("ADMIN", e.getCreatedBy());
		assertEquals("var y = 2;", c.getExpression("EXP_NEW").getScriptText());
		assertTrue(c.deleteExpression(c.getExpression("EXP_OLD")).success);
		assertNull(c.getModificationUserForExpression("EXP_OLD"));
	}

	@Test
	public void groupTablesAndModulesComeFromTheServer() throws Exception {
		HttpConnector c = connect();
		Tables tables = c.getGroupTables("BLD_GRP", -1);
		assertEquals("GENERAL", tables.get(0).getLabel());
		assertEquals("Floors", tables.get(0).getChildren().get(0).getLabel());
		Modules modules = c.getModules(new NullProgressMonitor());
		assertEquals(2, modules.size());
		assertEquals("Building/Permit/Residential/New", modules.getByName("Building").getRecordTypes().get(0).getFullPath());
		assertEquals("Shop", c.getModuleRecords("Licenses", null).get(0).getAsJsonObject().get("subType").getAsString());
	}

	@Test
	public void getTokenGivesARestToken() throws Exception {
		HttpConnector c = connect();
		String token = c.getToken();
		// getToken() returns the same String instance on a second call.
		assertSame(token, c.getToken());
		// The token alone authorizes a REST call that runs a script as ADMIN. The expected text
		// holds the JSON escape for the newline after ADMIN.
		HttpPost p = new HttpPost(base + "apis/v4/scripts/IDE?token=" + token);
		p.setEntity(new StringEntity("{\"SCRIPT_TEXT\":\"aa.print(aa.getAuditID())\"}"));
		assertTrue(EntityUtils.toString(c.httpclient.execute(p).getEntity()).contains("\"SCRIPT_RESULT\":\"ADMIN\\n\""));
	}

	@Test
	public void deployScriptLetsTheRestConnectorRunScripts() throws Exception {
		// Agency NOIDE lacks the IDE script, so the REST connector's execScript fails with the
		// server's error. It keeps failing until an HTTP connector deploys the script, which that
		// connector does without calling login() first.
		RestConnector r = new RestConnector(new ProjectSettings("P", "", "NOIDE", "ADMIN", "secret", "", "REST", base, false, "", "", "",
				false, "", ""));
		r.login();
		try {
			r.execScript("aa.print(1)", false);
			fail("no error");
		} catch (IOException e) {
			assertEquals("ERR00001: IDE Script is not deployed on this environment", e.getMessage());
		}
		HttpConnector c = connector("NOIDE", "secret");
		c.deployScript("IDE");
		assertEquals("1", r.execScript("aa.print(1)", false));
		// Deploying again when the script already exists leaves the server holding the local
		// IDE.js text.
		c.deployScript("IDE");
		assertEquals(c.getLocalEMSE("IDE.js"), c.getScriptData("IDE"));
	}
}
