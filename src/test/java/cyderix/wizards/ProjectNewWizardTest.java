/*
 * Runs the new-project wizard against the stub server, whose base URL also goes in
 * cyderix.cloud.url for the class. It checks the created project's files and loaded contents for
 * both connector types.
 */
package cyderix.wizards;

import static org.junit.Assert.*;

import cyderix.api.tree.Project;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectNewWizardTest {

	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		System.setProperty("cyderix.cloud.url", base);
	}

	@AfterClass
	public static void clear() {
		System.clearProperty("cyderix.cloud.url");
	}

	/**
	 * The expressions and modules flags decide both whether each conf file exists and the count
	 * loaded from it: 2 when present, 0 when absent. The user, seven scripts and the Nightly batch
	 * are expected for both types.
	 */
	private void assertCreated(IProject ip, String type, boolean expressions, boolean modules) throws Exception {
		assertEquals(expressions, ip.getFile("conf/expressions.json").exists());
		assertEquals(modules, ip.getFile("conf/modules.json").exists());
		Project p = Project.load(ip);
		assertEquals(type, p.getSettings().getConnectorType());
		assertEquals("ADMIN", p.getSettings().getUser());
		assertEquals(7, p.getScripts().size());
		assertEquals("Nightly", p.getBatches().get(0).getName());
		assertEquals(modules ? 2 : 0, p.getPageFlowScripts().size());
		assertEquals(expressions ? 2 : 0, p.getExpressions().size());
	}

	@Test
	public void restProjectGetsItsConfAndTheDownloadedParts() throws Exception {
		// The last two flags of create match the expected presence of the expressions and modules
		// files.
		IProject ip = NewProject.create("WizRest", "REST", base, true, false);
		assertCreated(ip, "REST", true, false);
		assertEquals(base, Project.load(ip).getSettings().getBizurl());
	}

	@Test
	public void cloudProjectGetsItsConfAndTheDownloadedParts() throws Exception {
		IProject ip = NewProject.create("WizCloud", "CLOUD", base, false, true);
		assertCreated(ip, "CLOUD", false, true);
		assertEquals("DEV", Project.load(ip).getSettings().getEnvironment());
	}

	@Test
	public void anEmptyFieldShowsTheSettingsMessageAndCannotFinish() throws Exception {
		// A null in place of a field value leaves that field empty. validate must then throw, the
		// page must show the same message, and the wizard must refuse to finish.
		WizardDialog d = NewProject.fill("WizEmpty", "REST", base, null, true, true);
		ProjectWizardPage page = (ProjectWizardPage) d.getCurrentPage();
		try {
			page.getSettings().validate();
			fail("valid settings");
		} catch (Exception e) {
			assertEquals(e.getMessage(), page.getErrorMessage());
		}
		assertFalse(page.isPageComplete());
		assertFalse(page.getWizard().canFinish());
		d.close();
	}
}
