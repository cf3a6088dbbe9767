/*
 * Displays the fields of one RecordType as read-only label and text rows in a two-column grid,
 * titled with the record's alias. Nothing is edited, and OK simply closes the dialog.
 */
package cyderix.views.forms;

import cyderix.remote.RecordType;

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
 * The Class FrmRecord is used to show the record information.
 */
public class FrmRecord extends TitleAreaDialog {
	
	/** The rec. */
	private RecordType rec;
	
	/**
	 * Instantiates a new frm record.
	 *
	 * @param parentShell the parent shell
	 * @param rec the rec
	 */
	public FrmRecord(Shell parentShell,RecordType rec) {
		super(parentShell);
		this.rec = rec;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#create()
	 */
	public void create() {
	    super.create();
	    setTitle("Record Type: " + rec.getAlias());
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
		
		// Each call adds one label and value row, so the rows appear in this order. A null getter
		// result leaves that row's text empty.
		createInfo(container, "REF#ID", rec.getResId());
		createInfo(container, "Alias", rec.getAlias());
		createInfo(container, "Group", rec.getGroup());
		createInfo(container, "Module", rec.getModuleName());
		createInfo(container, "Type", rec.getType());
		createInfo(container, "Subtype", rec.getSubType());
		createInfo(container, "Category", rec.getCategory());
		createInfo(container, "Fee Schedule Name", rec.getFeeScheduleName());
		createInfo(container, "Process Code", rec.getProcessCode());
		createInfo(container, "Service Provider Code", rec.getServiceProviderCode());
		createInfo(container, "Smart Choice Code", rec.getSmartChoiceCode());
		createInfo(container, "Specific Info Code", rec.getSpecInfoCode());
		
		
		return area;
	}
	
	/**
	 * Creates the info.
	 *
	 * @param container the container
	 * @param label the label
	 * @param value the value
	 */
	private void createInfo(Composite container,String label,String value)
	{
		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		
		// READ_ONLY lets the user select and copy a value but not change it.
		Text t= new Text(container, SWT.BORDER | SWT.READ_ONLY);
		if(value!=null)
			t.setText(value);
		t.setLayoutData(data);
		
	}
	@Override
	protected Point getInitialSize() {
		return new Point(800,600);
	}
	protected boolean isResizable() {
		return true;
	}
	 /**
	  * Adds no behaviour; OK only closes the dialog.
	  */
	 protected void okPressed()
	 {
		 super.okPressed();
	 }
}
