/*
 * Edits a Project's connection settings in a resizable dialog whose rows are prefilled from the
 * project's current ProjectSettings. createDialogArea builds a two-column grid of label and
 * control rows. The connector combo's modify listener calls initDisplay, which enables only the
 * fields that apply to the chosen connector. okPressed reads every control into a new
 * ProjectSettings and validates it. Only after validation does it replace the project's settings
 * and close; any exception keeps the dialog open and shows its message as an error.
 */
package cyderix.views.forms;

import cyderix.api.factory.ProjectSettings;
import cyderix.api.tree.Project;
import cyderix.eclipse.core.ResourceFileSelectionDialog;
import cyderix.wizards.xls.OnMouseClick;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Class FrmProject.
 */
public class FrmProject extends TitleAreaDialog {
	
	/** The p. */
	private Project p;
	
	/** The txt_project av url. */
	private Text txt_projectAVURL;
	
	/** The txt_project aa url. */
	private Text txt_projectAAURL;
	
	/** The txt_project agency. */
	private Text txt_projectAgency;
	
	/** The txt_username. */
	private Text txt_username;
	
	/** The txt_password. */
	private Text txt_password;
	
	/** The chk_read only. */
	private Button chk_readOnly;
	
	/** The txt_project biz url. */
	private Text txt_projectBIZURL;
	
	/** The connector type. */
	private Combo connectorType;

	/** The txt_gateway. */
	private Text txt_gateway;
	
	/** The txt_access key. */
	private Text txt_accessKey;

	/**
	 * Holds a path relative to the project for the chosen js file. It is filled either by the
	 * browse button's mouseDown handler or from the saved settings.
	 */
	private Text txt_initializer;

	
	/** The chk_track changes. */
	private Button chk_trackChanges;
	
	/** The sccs project. */
	private Combo sccsProject;
	
	/**
	 * Enabled only for the CLOUD connector (see initDisplay), but okPressed saves its text whether
	 * or not it is enabled.
	 */
	private Combo cmb_environment;
	
	/**
	 * Instantiates a new frm project.
	 *
	 * @param parentShell the parent shell
	 * @param p the p
	 */
	public FrmProject(Shell parentShell, Project p) {
		super(parentShell);
		// create and createDialogArea both dereference p and its settings, so it must be non-null
		// before the dialog is opened.
		this.p = p;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#create()
	 */
	public void create() {
	    // super.create() builds the title area and calls createDialogArea, so it must run before
	    // setTitle and setMessage can write into the header.
	    super.create();
	    setTitle("Project: " + p.getName());
	    // The warning is based on the saved read-only flag, not on the checkbox, so toggling the
	    // checkbox does not change this message.
	    if(p.getSettings().isReadOnly())
	    	setMessage("Please edit the project information.\n Project is currently in read only mode", IMessageProvider.WARNING);
	    else
	    	setMessage("Please edit the project information", IMessageProvider.INFORMATION);
	}
	
	/**
	 * Adds a label, then a nested two-column composite holding a text field and a push button, so
	 * the pair fills a single cell of the parent's two-column grid. The button carries the
	 * listener and remembers both labels under the keys "btnlabel" and "txtlabel". Only the text
	 * field is returned.
	 */
	protected Text createTriggerControl(Composite parent, String label, String btnLabel,MouseListener listener)
	{
		Label l = new Label(parent, SWT.NONE);
		l.setText(label);
		
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		
		
		Composite container  = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		container.setLayoutData(data);
		// numColumns is assigned after setLayout, which still takes effect because the layout
		// reads its fields only when it lays out the composite.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		
		Text control = new Text(container, SWT.BORDER);
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		control.setData(label);
		
		Button btn = new Button(container, SWT.PUSH);
		btn.setText(btnLabel);
		GridData btndata = new GridData();
		btndata.grabExcessHorizontalSpace = false;
		btndata.horizontalAlignment = GridData.FILL;
		
		btn.setLayoutData(btndata);
		btn.addMouseListener(listener);
		btn.setData("btnlabel",btnLabel);
		btn.setData("txtlabel",label);
		
		return control;
	}
	/**
	 * Adds a label and a drop-down combo, loaded with values in array order. For the read-only
	 * style used here, SWT's setText selects a matching item and ignores any other text. For
	 * example, a saved source-control project that is now closed leaves that combo blank.
	 */
	private Combo createCombo(Composite container, String label,String [] values,int style,String selectedvalue)
	{
		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		
		Combo t = new Combo(container, SWT.DROP_DOWN | style);
		
		for(String v: values)
		{
			t.add(v);
		}
		if(selectedvalue!=null)
			t.setText(selectedvalue);
		t.setLayoutData(data);
		
		return t;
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
		
		ProjectSettings s = p.getSettings();

		// The saved connector is applied inside createCombo before the modify listener below is
		// attached. This keeps initDisplay from running while the URL fields it touches are still
		// null.
		connectorType = createCombo(container, "&Connector",new String[]{"HTTP","REST","CLOUD"},SWT.READ_ONLY,s.getConnectorType());
		connectorType.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent evt) {
				initDisplay();
				
			}
		});
		txt_projectAVURL = createInfo(container, "&V360 Url:",s.getUrl());
		txt_projectAAURL = createInfo(container, "&AA Url:",s.getAaUrl());
		txt_projectBIZURL = createInfo(container, "&BIZ Url:",s.getBizurl());
		txt_gateway = createInfo(container, "&Gateway Url:",s.getGateway());
		txt_accessKey = createInfo(container, "&Access Key:",s.getAccessKey());		
		cmb_environment = createCombo(container, "&Environment",new String[]{"DEV","TEST","STAGE","CONFIG","SUPP","PROD"},SWT.READ_ONLY,s.getEnvironment());
		txt_projectAgency = createInfo(container, "&Agency:",s.getAgency());
		txt_username = createInfo(container, "&Username:",s.getUser());
		txt_password = createPassword(container, "&Password:",s.getPassword());
		chk_readOnly = createCheckbox(container, "Read Only Mode",s.isReadOnly());
		chk_trackChanges = createCheckbox(container, "Track Changes",s.isTrackChanges());
		// A workspace project is offered for source control only if it is open, is not this
		// project's own workspace project, and has a SCRIPTS folder. A closed project with that
		// folder is left out.
		IProject [] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList<String> arrproj = new ArrayList<String>();
		for(IProject ip: projects)
		{
			if(
					ip.isOpen() && 
					!ip.getName().equals(p.getWorkspaceProject().getName()) 
					&& ip.getFolder("SCRIPTS").exists())
			{
				arrproj.add(ip.getName());
			}
		}
		
		// If no workspace project qualifies, the combo is empty and its text is saved as an empty
		// string.
		sccsProject = createCombo(container, "&Source Control Project",arrproj.toArray(new String[arrproj.size()]),SWT.READ_ONLY,s.getSCCSProject());
		// Only mouseDown opens the file picker; the mouseUp and mouseDoubleClick handlers do
		// nothing.
		txt_initializer = createTriggerControl(container, "&Script Test Initializer File:","...", new OnMouseClick() {
			
			@Override
			public void mouseUp(MouseEvent evt) {
				
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent evt) {
				
				
			}
			
			@Override
			public void mouseDown(MouseEvent evt) {
				
				// The picker is rooted at this project's workspace project and filtered to the
				// "js" extension.
				ResourceFileSelectionDialog dlg = new ResourceFileSelectionDialog(p.getWorkspaceProject(),
						"Please Select script test intializer file",
						"File must be a js file" ,
						new String[]{"js"});
				
				int res = dlg.open();
				
				if(res==Dialog.OK)
				{
					
					// Only the first selected resource is used. It is stored as a path relative to
					// its project, in the operating system's separator form.
					IFile file =(IFile) dlg.getResult()[0]; 
					txt_initializer.setText(file.getProjectRelativePath().toOSString());
					
					
				}
				
			}
		});
		
		// A saved initializer path prefills the field; otherwise it starts empty.
		if(s.getTestScriptInitializer()!=null)
			txt_initializer.setText(s.getTestScriptInitializer());
		
		// This explicit call is needed because creating the connector combo did not fire the
		// listener.
		initDisplay();
		
		return area;
	}
	
	/**
	 * Inits the display.
	 */
	private void initDisplay() {
		// Each connector enables a different set of fields. CLOUD enables the environment combo
		// and disables all five URL and key fields. REST enables the BIZ Url, Gateway Url and
		// Access Key fields and disables the two other URL fields and the environment combo. HTTP,
		// or an empty choice, enables only the V360 and AA Url fields.
		boolean isrest = connectorType.getText().equals("REST");
		boolean isCLOUD = connectorType.getText().equals("CLOUD");
		
		cmb_environment.setEnabled(isCLOUD);
		
		if(isCLOUD){
			txt_projectBIZURL.setEnabled(false);
			txt_gateway.setEnabled(false);
			txt_accessKey.setEnabled(false);
			txt_projectAAURL.setEnabled(false);
			txt_projectAVURL.setEnabled(false);			
		}else{					
			txt_projectBIZURL.setEnabled(isrest);
			txt_gateway.setEnabled(isrest);
			txt_accessKey.setEnabled(isrest);
			txt_projectAAURL.setEnabled(!isrest);
			txt_projectAVURL.setEnabled(!isrest);			
		}
		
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
	 * Creates the password.
	 *
	 * @param container the container
	 * @param label the label
	 * @param value the value
	 * @return the text
	 */
	private Text createPassword(Composite container,String label,String value)
	{
		// Same row layout as plain fields, with SWT.PASSWORD added so typed characters are masked.
		return createInfo(container, label, value, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
	}
	
	
	/**
	 * Creates the checkbox.
	 *
	 * @param container the container
	 * @param label the label
	 * @param value the value
	 * @return the button
	 */
	private Button createCheckbox(Composite container,String label,boolean value)
	{
		// The caption sits in the label column, and the check box with empty text sits in the
		// value column.
		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		
		Button b=new Button(container,SWT.CHECK);
		b.setText("");
		
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		
		b.setLayoutData(data);
		b.setSelection(value);
		
		return b;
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
			 // Any HTTP choice is refused, so settings saved with HTTP must be switched to REST or
			 // CLOUD before OK can succeed.
			 if(connectorType.getText().equals("HTTP"))
				 throw new Exception("HTTP connector is deprecated, please use other connector type");
			 // The name is copied from the current settings and everything else comes from the
			 // controls, including fields that initDisplay disabled.
			 ProjectSettings news = new ProjectSettings(p.getSettings().getName(),txt_projectAVURL.getText(),
					 txt_projectAgency.getText(),txt_username.getText(),
					 txt_password.getText(),txt_projectAAURL.getText(),
					 connectorType.getText(),txt_projectBIZURL.getText(),
					 chk_readOnly.getSelection(),txt_gateway.getText(),
					 txt_accessKey.getText()
					 ,txt_initializer.getText(), chk_trackChanges.getSelection(), sccsProject.getText()
					 ,cmb_environment.getText()
					 );
			// validate runs before setSettings, so a rejected configuration leaves the project's
			// existing settings untouched.
			news.validate();
			p.setSettings(news);
			super.okPressed();
		 }
		 catch(Exception e)
		 {
			 // The dialog stays open with the exception's message shown as an error until the
			 // input passes or the user cancels.
			 setMessage(e.getMessage(),IMessageProvider.ERROR);
		 }
	 }
	@Override
	protected Point getInitialSize() {
		return new Point(800,700);
	}
}
