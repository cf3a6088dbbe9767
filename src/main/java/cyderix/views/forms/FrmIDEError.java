/*
 * Shows a warning dialog when the connector script is missing. The dialog displays the bundled
 * script text and prefills connection fields from the active project's settings. On OK it builds
 * new settings from the fields, validates them and deploys the script over HTTP. Callers enter
 * through show(), which queues the dialog on the UI thread and uses a static flag to keep only one
 * open. The project is resolved while the instance is being constructed, so createDialogArea can
 * read its settings.
 */
package cyderix.views.forms;

import cyderix.api.factory.ProjectSettings;
import cyderix.api.tree.Project;
import cyderix.remote.HttpConnector;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class FrmIDEError extends TitleAreaDialog {
	/**
	 * True from show() until its dialog closes. show() reads it to avoid stacking a second dialog.
	 */
	public static boolean isVisible() {
		return visible;
	}

	/**
	 * Shared by every instance and by show(). It is set in show(), create() and the queued
	 * runnable, and cleared only after open() returns.
	 */
	private static boolean visible = false;
	private Text txt_projectAVURL;
	private Text txt_projectAAURL;
	private Text txt_projectAgency;
	private Text txt_username;
	private Text txt_password;
	/**
	 * The field initializer runs during construction, before create() and createDialogArea(). It
	 * is null when the active page has no ProjectView or when getProject() throws.
	 */
	private Project p = getActiveProject();
	
	/**
	 * Returns at once. The dialog opens later on the UI thread, and open() blocks there until it
	 * closes, so visible stays true from this call for the whole time it is shown.
	 */
	public static void show(){
		if (!isVisible()) {
			// Set before asyncExec, so a second show() made before the runnable runs returns
			// without queuing a second dialog.
			visible = true;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					FrmIDEError.visible = true;
					(new FrmIDEError()).open();
					FrmIDEError.visible = false;
				}

			});
		}
	}
	
	private FrmIDEError() {
		super(Display.getDefault().getActiveShell());
	}
	
	public void create() {
		super.create();
		setTitle("Connector Script is not installed on this environment, it must be created in order to connect!");
		setMessage(
				"Please fill the missing information and click ok, or simply go to classic and create this script",
				IMessageProvider.WARNING);
		visible = true;
	}
	
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		// The fixed code and title "IDE" match the script name that okPressed passes to
		// deployScript.
		createInfoReadOnly(container, "Script Code", "IDE");
		createInfoReadOnly(container, "Script Title", "IDE");
		InputStream is = null;
		String script = "";
		try{
			 is = this.getClass().getResourceAsStream("/cyderix/remote/emse/IDE.js");
		     StringWriter writer = new StringWriter();
		     IOUtils.copy(is, writer,"UTF-8");
		     script = writer.toString();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closing in finally releases the stream even when the copy fails. The null check
			// covers a resource that was not found.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		createInfoArea(container, "Content", script);
		
		// With no project, s stays null and every connection field starts empty.
		ProjectSettings s = null;
		if(p != null){
			s = p.getSettings();
		}
		txt_projectAVURL = createInfo(container, "&V360 Url:", s!= null? s.getUrl():"");
		txt_projectAAURL = createInfo(container, "&Classic Url:", s!= null? s.getAaUrl():"");
		txt_projectAgency = createInfo(container, "&Agency:",s!= null? s.getAgency():"");
		txt_username = createInfo(container, "&Username:", s!= null? s.getUser():"");
		txt_password = createPassword(container, "&Password:",s!= null? s.getPassword():"");

		return area;
	}

	private Text createPassword(Composite container, String label, String value) {
		return createInfo(container, label, value, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
	}
	
	/**
	 * Goes from the workbench to the active window, its active page, and then the ProjectView. An
	 * exception from getProject is logged to Console and the method returns null.
	 */
	private Project getActiveProject(){
		Project p = null;
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IViewPart projectv = page.findView(ProjectView.ID);
		if (projectv instanceof ProjectView) {
			try {
				p = ((ProjectView) projectv).getProject();
			} catch (Exception e) {
				Console.error(e);
			}
		}
		return p;
	}
	
	private Text createInfo(Composite container, String label, String value) {
		return createInfo(container, label, value, SWT.BORDER);
	}
	
	/**
	 * Unlike createInfo, this fills and grabs space in both directions, so the multi-line script
	 * box takes the leftover height.
	 */
	private Text createInfoArea(Composite container, String label, String value) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;

		Text t = new Text(container, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
				| SWT.V_SCROLL);

		if (value != null) {
			t.setText(value);
		}

		t.setLayoutData(data);
		return t;

	}
	
	protected Point getInitialSize() {
		return new Point(800, 600);
	}
	
	private Text createInfoReadOnly(Composite container, String label,
			String value) {
		return createInfo(container, label, value, SWT.READ_ONLY | SWT.BORDER);
	}

	/**
	 * Adds a label and then a text, filling the two columns of the container's GridLayout, so each
	 * call makes one row.
	 */
	private Text createInfo(Composite container, String label, String value,
			int style) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;

		Text t = new Text(container, style);

		if (value != null) {
			t.setText(value);
		}

		t.setLayoutData(data);
		return t;

	}
	
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected void okPressed() {
		try {
			// The first argument is the agency text plus "_PRJ". For example, agency "ABC" gives
			// "ABC_PRJ". The protocol is fixed to "HTTP" and the remaining arguments are fixed
			// blanks and false.
			ProjectSettings settings = new ProjectSettings(
					txt_projectAgency.getText() + "_PRJ",
					txt_projectAVURL.getText(),
					txt_projectAgency.getText(),
					txt_username.getText(),
					txt_password.getText(),
					txt_projectAAURL.getText(),
					"HTTP",
					"",false,"","","",false,"","");
			settings.validate();
			HttpConnector httpCon = new HttpConnector(settings);
			httpCon.deployScript("IDE");
			Console.info("IDE Script deployed!");
			// Reached only after validate and deploy both succeed, so the dialog closes only on a
			// successful deployment.
			super.okPressed();
		} catch (Exception e) {
			// A failure in validation, connection or deployment keeps the dialog open and shows
			// the exception message in the title area.
			setMessage(e.getMessage(), IMessageProvider.ERROR);
		}
	}
}
