/*
 * Asks for a license for a given serial and collects the requester's name and email. While the
 * dialog area is built, it creates a Registration and queries it with the serial. The answer
 * either fills in an approved license, asks for new details, or shows an error with the stored
 * details. On OK, the three fields must be non-empty before reg.register sends them. Success
 * triggers a notification and closes the dialog; any failure is shown as an error message. The reg
 * field links both steps, since it is set in createDialogArea and used in okPressed.
 */
package cyderix.views.forms;

import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;

import com.cyderix.onlineregistration.Registration;
import com.cyderix.onlineregistration.RegistrationResult;

import java.io.IOException;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Class FrmRequestLicense.
 */
public class FrmRequestLicense extends TitleAreaDialog {

	/** The reg. */
	private Registration reg;
	
	/** The serial. */
	private String serial;
	
	/** The txt_firstname. */
	private Text txt_firstname;
	
	/** The txt_last name. */
	private Text txt_lastName;
	
	/** The txt_email. */
	private Text txt_email;

	
	/**
	 * Instantiates a new frm request license.
	 *
	 * @param parentShell the parent shell
	 * @param serial the serial
	 */
	public FrmRequestLicense(Shell parentShell, String serial) {
		super(parentShell);
		this.serial = serial;
	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#create()
	 */
	public void create() {
	    super.create();
	    setTitle("License Request");
	    
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container  = new Composite(area,SWT.NONE);
		try
		{
			// Registration is created before the layout and rows. If its constructor throws, the
			// catch below shows the error over an empty container.
			reg = new Registration();
			container.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
			GridLayout layout = new GridLayout(2,false);
			container.setLayout(layout);
			createInfoReadOnly(container, "Serial",serial);
			// The first name starts as the operating system's user name from the "user.name"
			// system property.
			txt_firstname = createInfo(container, "First Name",System.getProperty("user.name"));
			txt_lastName = createInfo(container, "Last Name","");
			txt_email = createInfo(container, "Email","");
			
			// The lookup runs after the fields exist, so a known registration can overwrite the
			// defaults above.
			RegistrationResult res = reg.execute(serial);
			// There are three outcomes. Success shows the stored details as approved, a new serial
			// keeps the defaults and prompts for input, and anything else shows the stored details
			// with the returned error.
			if(res.isSuccess())
			{
				txt_firstname.setText(res.getFirstName());
				txt_lastName.setText(res.getLastName());
				txt_email.setText(res.getEmail());
				setMessage("License approved and Installed",IMessageProvider.INFORMATION);
			}
			else if(res.isNew())
			{
				setMessage("This form will request a new license from Cyderix MEA. please fill the below information",IMessageProvider.INFORMATION);
			}
			else
			{
				txt_firstname.setText(res.getFirstName());
				txt_lastName.setText(res.getLastName());
				txt_email.setText(res.getEmail());
				setMessage(res.getError(),IMessageProvider.ERROR);
			}
			
		}
		catch(Exception e)
		{
			setMessage(e.getMessage(),IMessageProvider.ERROR);
		}
		
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(800,600);
	}
	
	/**
	 * Creates the info.
	 *
	 * @param container the container
	 * @param label the label
	 * @param value the value
	 * @return the text
	 */
	private Text createInfo(Composite container,String label,String value)
	{
		return createInfo(container, label, value, SWT.BORDER);
	}
	/**
	 * Used for the serial, so it is shown but cannot be edited.
	 */
	private Text createInfoReadOnly(Composite container,String label,String value)
	{
		return createInfo(container, label, value, SWT.BORDER | SWT.READ_ONLY);
	}
	
	/**
	 * Creates the info.
	 *
	 * @param container the container
	 * @param label the label
	 * @param value the value
	 * @param style the style
	 * @return the text
	 */
	private Text createInfo(Composite container,String label,String value,int style)
	{
		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		
		Text t = new Text(container, style);
		if(value!=null)
			t.setText(value);
		t.setLayoutData(data);
		
		return t;
	}
	protected boolean isResizable() {
		return true;
	}
	 protected void okPressed()
	 {
		 try
		 {
			 String firstName = txt_firstname.getText();
			 // The checks run in the order first name, last name, email, and stop at the first
			 // empty one. Only a length of zero fails, so a value of spaces passes.
			 if(firstName.length()==0)
				 throw new Exception("empty first name");
			 String lastName = txt_lastName.getText();
			 if(lastName.length()==0)
				 throw new Exception("empty last name");
			 String email = txt_email.getText();
			 if(email.length()==0)
				 throw new Exception("empty email");
			 RegistrationResult result = reg.register(serial, firstName, lastName, email);
			 // An unsuccessful result becomes an IOException so the shared catch below shows its
			 // error text.
			 if(!result.isSuccess())
				 throw new IOException(result.getError());
			 // The notification is shown before the dialog closes and only after a successful
			 // register call.
			 NotifierDialog.notify("Cyderix", "Request Sent Added", NotificationType.SUCCESS);
			 super.okPressed();
		 }
		 catch(Exception e)
		 {
			  setMessage(e.getMessage(),IMessageProvider.ERROR);
		 }
	 }
}
