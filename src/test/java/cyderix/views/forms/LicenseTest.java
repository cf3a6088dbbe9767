/*
 * Tests the license request form against a stub license server whose URL is put in the
 * cyderix.license.url property for the class and cleared afterwards. Forms are opened without
 * blocking, and OK is fired as a selection event.
 */
package cyderix.views.forms;

import static org.junit.Assert.*;

import cyderix.tests.NewProject;
import cyderix.tests.Stubs;
import cyderix.views.ProjectView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LicenseTest {

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("cyderix.license.url", "http://127.0.0.1:" + Stubs.start("cyderix.stubs.LicenseServer") + "/");
	}

	@AfterClass
	public static void clear() {
		System.clearProperty("cyderix.license.url");
	}

	private static FrmRequestLicense open(String serial) {
		FrmRequestLicense f = new FrmRequestLicense(null, serial);
		f.setBlockOnOpen(false);
		f.open();
		return f;
	}

	private static Text field(FrmRequestLicense f, String label) {
		return (Text) NewProject.field(f.getShell(), label);
	}

	private static void ok(FrmRequestLicense f) {
		NewProject.find(f.getShell(), "OK").notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void theViewIsRefusedAndOpensTheRequestForm() throws Exception {
		String refusal = null;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ProjectView v = (ProjectView) page.showView(ProjectView.ID);
		page.hideView(v);
		try {
			v.getProject();
			fail("approved");
		} catch (Exception e) {
			refusal = e.getMessage();
		}
		Display d = Display.getCurrent();
		FrmRequestLicense f = null;
		// The refusal opens the request form on its own, so the loop dispatches UI events until a
		// shell whose data is that form appears. It sleeps only when no event was waiting, and it
		// ends only once the form is found.
		while (f == null) {
			for (Shell s : d.getShells())
				if (s.getData() instanceof FrmRequestLicense)
					f = (FrmRequestLicense) s.getData();
			if (f == null && !d.readAndDispatch())
				d.sleep();
		}
		assertEquals("Serial " + field(f, "Serial").getText() + " has no licence", refusal);
		f.close();
	}

	@Test
	public void aNewSerialAsksForTheDetails() {
		// A new serial gives the introductory message and pre-fills First Name with the
		// operating-system user name.
		FrmRequestLicense f = open("NEW-1");
		assertEquals("This form will request a new license from Cyderix MEA. please fill the below information", f.getMessage());
		assertEquals(System.getProperty("user.name"), field(f, "First Name").getText());
		assertEquals("", field(f, "Last Name").getText());
		f.close();
	}

	@Test
	public void okShowsTheMissingFieldThenTheRefusalAndStaysOpen() {
		FrmRequestLicense f = open("REQ-1");
		// The first OK stops at validation of the empty last name. Once the fields are filled, OK
		// reaches the stub, whose refusal shows as the message while the form stays open.
		ok(f);
		assertEquals("empty last name", f.getMessage());
		field(f, "Last Name").setText("Doe");
		field(f, "Email").setText("jd@example.com");
		ok(f);
		assertEquals("The licence request of jd@example.com for serial REQ-1 is refused", f.getMessage());
		assertNotNull(f.getShell());
		f.close();
	}
}
