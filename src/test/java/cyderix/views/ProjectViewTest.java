package cyderix.views;

import static org.junit.Assert.*;

import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.tests.Views;

import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectViewTest {

	private static IProject ip;

	@BeforeClass
	public static void createProject() throws Exception {
		String base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		ip = NewProject.create("ViewProject", "REST", base, true, true);
	}

	@Test
	public void theTreeShowsTheLoadedProject() throws Exception {
		ProjectView v = Views.open(ip);
		assertEquals("ViewProject", v.viewer.getTree().getItem(0).getText());
		assertEquals("Building", Views.select(v, "ViewProject", "Building").getName());
	}
}
