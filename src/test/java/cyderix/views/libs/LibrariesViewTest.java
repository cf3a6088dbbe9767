/*
 * Shows the libraries view once against a stub repository named in cyderix.lib.url and keeps the
 * viewer's input list. Its entries feed both the listing checks and the properties dialog.
 */
package cyderix.views.libs;

import static org.junit.Assert.assertEquals;

import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.views.libs.forms.FrmLibProperties;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LibrariesViewTest {

	private static List<?> files;

	@BeforeClass
	public static void openView() throws Exception {
		System.setProperty("cyderix.lib.url", "http://127.0.0.1:" + Stubs.start("cyderix.stubs.LibraryRepository", "stubs/libraries.json") + "/");
		LibrariesView v = (LibrariesView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("cyderix.views.libs.LibrariesView");
		files = (List<?>) v.viewer.getInput();
	}

	@AfterClass
	public static void clear() {
		System.clearProperty("cyderix.lib.url");
	}

	private FrmLibProperties open(int i) {
		FrmLibProperties d = new FrmLibProperties(null, (File) files.get(i));
		d.setBlockOnOpen(false);
		d.open();
		return d;
	}

	private String field(FrmLibProperties d, String label) {
		return ((Text) NewProject.field(d.getShell(), label)).getText();
	}

	@Test
	public void listsTheRepositoryFiles() {
		assertEquals(3, files.size());
		assertEquals("MailUtils.js", ((File) files.get(2)).getName());
	}

	@Test
	public void propertiesShowTheLatestCommit() {
		FrmLibProperties d = open(0);
		assertEquals("DateUtils.js", field(d, "Name"));
		assertEquals("3", field(d, "Version"));
		assertEquals("Lina Saleh", field(d, "Updated By"));
		// The expected text formats the instant with SimpleDateFormat in the JVM's default time
		// zone, so the assertion holds in any zone as long as the dialog formats it the same way.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date.from(Instant.parse("2023-05-21T22:30:45Z"))), field(d, "Updated On"));
		assertEquals("Due dates skip weekends", field(d, "Update Message"));
		assertEquals("Date helpers: business days, due dates and formats for record dates.", field(d, "Description"));
		d.close();
	}

	@Test
	public void aLoadErrorShowsInTheTitleArea() throws Exception {
		String url = System.getProperty("cyderix.lib.url");
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
		// The dialog opened afterwards therefore fails to load with a refused connection, and the
		// old URL is put back at the end.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("cyderix.lib.url", "http://127.0.0.1:" + s.getLocalPort() + "/");
		}
		FrmLibProperties d = open(1);
		assertEquals("Connection refused", d.getMessage());
		d.close();
		System.setProperty("cyderix.lib.url", url);
	}
}
