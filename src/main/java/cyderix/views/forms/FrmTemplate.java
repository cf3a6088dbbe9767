/*
 * Fetches one notification template by name through a Connector and shows it read-only. The name,
 * description, English email subject and body, and SMS content appear in a two-column grid. The
 * multi-line fields stretch vertically and share the dialog's extra height. If the fetch fails, no
 * rows are added and the exception's message appears in the header.
 */
package cyderix.views.forms;

import cyderix.remote.Connector;
import cyderix.remote.Template;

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
 * The Class FrmTemplate is used to show a notification template.
 */
public class FrmTemplate extends TitleAreaDialog {
	
	/** The connector. */
	private Connector c;
	
	/**
	 * The template name is used for the fetch, the header message and the Name row.
	 */
	private String basename;
	
	/**
	 * Instantiates a new frm template
	 *
	 * @param parentShell the parent shell
	 * @param templateName the template name
	 * @param c the connector
	 */
	public FrmTemplate(Shell parentShell, String templateName, Connector c) {
		super(parentShell);
		this.c = c;
		this.basename = templateName;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#create()
	 */
	public void create() {
	    super.create();
	    // The name goes into the message line rather than the title, so setMessage calls made
	    // while building the area can replace it.
	    setMessage("Notification Template " + this.basename, IMessageProvider.INFORMATION);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container  = new Composite(area,SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout layout = new GridLayout(2,false);
		container.setLayout(layout);
		
		try {
			// The fetch happens before any row is added, so an exception leaves the area empty.
			Template template = c.getTemplate(this.basename);
			
			createInfoReadOnly(container, "Name", this.basename);
			createInfoArea(container, "Description", template.getDescription());
			createInfo(container, "Email Subject(EN)", template.getEmailSubject());
			createInfoArea(container, "Email Body(EN)", template.getEmailBody());
			createInfoArea(container, "SMS(EN)", template.getSmsContent());
		} catch (Exception e) {
			// The single-argument setMessage shows the text with no message type, not as an error.
			setMessage(e.getMessage());
		}
		
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(800,800);
	}
	
	/**
	 * Creates the info.
	 *
	 * @param container the container
	 * @param label the label
	 * @param value the value
	 */
	private Text createInfo(Composite container,String label,String value)
	{
		// Like createInfoReadOnly, this also makes the field read-only.
		return createInfo(container, label, value, SWT.BORDER | SWT.READ_ONLY);
	}
	private Text createInfoArea(Composite container,String label,String value)
	{
		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		
		GridData data = new GridData();
		
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		// Vertical fill and grab let each multi-line area take a share of the extra height when
		// the dialog is resized.
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace=true;
		
		// WRAP with V_SCROLL breaks long lines at the field's width and lets the user scroll
		// through bodies taller than the field.
		Text t= new Text(container, SWT.MULTI  | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		if(value!=null)
			t.setText(value);
		t.setLayoutData(data);
		
		return t;
	}
	private Text createInfoReadOnly(Composite container,String label,String value)
	{
		return createInfo(container, label, value, SWT.BORDER | SWT.READ_ONLY);
	}
	private Text createInfo(Composite container,String label,String value,int style)
	{
		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		
		Text t= new Text(container,style);
		if(value!=null)
			t.setText(value);
		t.setLayoutData(data);
		
		return t;
	}
	protected boolean isResizable() {
		return true;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	 protected void okPressed()
	 {
		 // Exceptions from closing are caught and shown as an error message instead of being
		 // thrown further.
		 try
		 {
			 super.okPressed();
		 }
		 catch(Exception e)
		 {
			 setMessage(e.getMessage(),IMessageProvider.ERROR);
		 }
	 }
}
