/*
 * Shows read-only properties of one ScriptNode in a two-column grid. The rows cover the script's
 * metadata, the batch jobs that reference its code, whether it is a page-flow script, server-side
 * modification details, and its source-control file. The header message reports whether the local
 * copy is the latest. Both the project lookups and the connector call go through the node's
 * Project.
 */
package cyderix.views.forms;

import cyderix.api.tree.Project;
import cyderix.api.tree.ScriptNode;
import cyderix.remote.BatchJob;
import cyderix.remote.BatchJobs;
import cyderix.remote.Modification;
import cyderix.remote.Script;

import org.eclipse.core.resources.IFile;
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
 * The Class FrmScriptProperties.
 */
public class FrmScriptProperties extends  TitleAreaDialog {
	
	/** The script node. */
	private ScriptNode scriptNode;
	
	/**
	 * Instantiates a new frm script properties.
	 *
	 * @param parentShell the parent shell
	 * @param script the script
	 */
	public FrmScriptProperties(Shell parentShell, ScriptNode script) {
		super(parentShell);
		scriptNode = script;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#create()
	 */
	@Override
	public void create() {
	    super.create();
	    // The title uses the script's code, which is also the key for the batch-job and page-flow
	    // lookups below.
	    setTitle("Script: " + scriptNode.getScript().getCode());
	    
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	protected Point getInitialSize() {
		return new Point(800,600);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Project project = scriptNode.getProject();
		
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container  = new Composite(area,SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout layout = new GridLayout(2,false);
		container.setLayout(layout);
		Script script = scriptNode.getScript();
		createInfo(container, "Name", script.getCode());
		createInfo(container, "Label", script.getLabel());
		createInfo(container, "Modified By", script.getModificationUser());
		createInfo(container, "Modified On", script.getModificationDate());
		createInfo(container, "File Name", script.getFileName());
		// One row is added per batch job that references this script's code. For example, a job
		// whose interval is Nightly gets the label "Used in Nightly Batch". If no job references
		// it, a single "No" row is shown.
		BatchJobs jobs = project.getBatches().getByScriptCode(script.getCode());
		if(jobs.size()>0)
		{
		   for(BatchJob job: jobs)
		   {
			   createInfo(container, "Used in " + job.getInterval() + " Batch", job.getName());
		   }
		}
		else
		{
			createInfo(container, "Used in Batch Job?", "No");
		}
		// Shows "Yes" or "No" depending on whether the project treats this script code as a
		// page-flow script.
		if(project.isPageFlowScript(script.getCode()))
		{
			createInfo(container, "Used in ACA?", "Yes");
		}
		else
		{
			createInfo(container, "Used in ACA?", "No");
		}
		try
		{
			// isChanged runs first in this try. If it throws, neither the status message nor the
			// server rows are produced.
			if(scriptNode.isChanged(project.getWorkspaceProject()))
			{
				setMessage("You dont have the latest version of this Script",IMessageProvider.WARNING);
			}
			else
			{
				setMessage("This is the latest version",IMessageProvider.INFORMATION);
			}
			// Asks the connector of the script's project for the server-side
			// modification. Rows are added only when the user or the date differs from the local
			// script. Any exception here is swallowed, leaving only the rows added so far.
			Modification modif = project.getConnector().getModificationUserForScript(script.getCode());
			
			if(!script.getModificationUser().equals(modif.getUser()) || !script.getModificationDate().equals(modif.getDate()))
			{
				createInfo(container, "Server Modification User", modif.getUser());
				createInfo(container, "Server Modification Date", modif.getDate());
			}
		}
		catch(Exception e)
		{
			
		}
		// Kept in its own try, so a failure in the server lookup above does not stop this row from
		// being added.
		try
		{
			IFile sccsFile = scriptNode.getSCCSFile();
			// A null file gets an explanatory text row instead of a path, and the path shown is
			// relative to its project.
			if(sccsFile!=null)
			{
				createInfo(container, "Source Control File", sccsFile.getProjectRelativePath().toString());
			}
			else
			{
				createInfo(container, "Source Control File", "Script does not exist under source control");
			}
		}
		catch(Exception e)
		{
			
		}
		
		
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
		
		Text t= new Text(container, SWT.BORDER | SWT.READ_ONLY);
		if(value!=null)
			t.setText(value);
		t.setLayoutData(data);
		
	}
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		super.okPressed();
	}

}
