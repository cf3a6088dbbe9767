/*
 * Creates a project against a stub server and loads a reference copy from that server, then stops
 * all stubs. It then runs ProjectLoader on the same workspace project. The test checks that the
 * loader rebuilds the same settings, scripts, batches, expressions and tree from local files
 * alone.
 */
package cyderix.remote.project.loader;

import static org.junit.Assert.*;

import cyderix.api.factory.ProjectFactory;
import cyderix.api.tree.Project;
import cyderix.tests.NewProject;
import cyderix.tests.Stubs;

import com.google.gson.Gson;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

public class ProjectLoaderTest {

	@Test
	public void loadsTheWizardsProjectBackWithoutTheServer() throws Exception {
		String base = "http://127.0.0.1:" + Stubs.start("cyderix.stubs.CyderixServer", "src/test/resources/project.sql") + "/";
		IProject ip = NewProject.create("Loaded", "REST", base, true, true);
		Project server = new Project(Project.load(ip).getSettings());
		server.loadFromServer(null, new OverrideOptions(0));
		Stubs.stopAll();

		ProjectLoader loader = new ProjectLoader("Loading Project", ip);
		// ProjectLoader runs as a job, so join() waits for it to finish before its status and
		// project are read.
		loader.schedule();
		loader.join();
		assertTrue(loader.getResult().isOK());
		Project p = loader.getProject();
		assertSame(p, ProjectFactory.getCurrentProject());
		Gson g = new Gson();
		// Comparing Gson JSON checks the objects field by field without relying on equals().
		assertEquals(g.toJson(server.getSettings()), g.toJson(p.getSettings()));
		assertEquals(g.toJson(server.getScripts()), g.toJson(p.getScripts()));
		assertEquals(g.toJson(server.getBatches()), g.toJson(p.getBatches()));
		assertEquals(g.toJson(server.getExpressions()), g.toJson(p.getExpressions()));
		assertEquals(server.getTreeText(0), p.getTreeText(0));
	}
}
