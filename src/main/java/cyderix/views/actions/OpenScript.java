/*
 * Lets the user pick scripts from the project and opens each in its default editor. run first
 * tries to fetch the script list from the server, stores it on the project and schedules a
 * background save of the list. If the server call fails, it falls back to the list the project
 * already holds. Each chosen script is added to the project's favorites, which yields a workspace
 * file; the tree is refreshed and the file opened. Exceptions are logged to the console.
 */
package cyderix.views.actions;

import cyderix.api.tree.Project;
import cyderix.remote.Script;
import cyderix.remote.Scripts;
import cyderix.remote.project.loader.OverrideOptions;
import cyderix.remote.project.loader.ProjectSaveThread;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.part.FileEditorInput;

public class OpenScript extends Action {

	ProjectView	projectView;

	public OpenScript(ProjectView projectView) {
		this.projectView = projectView;
		setText("Open Script");
		setToolTipText("Open Script");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/openScript.gif"));
	}

	public void run() {
		try{
			Project p=projectView.getProject();
			
			Scripts scripts=null;
			// This inner try lets the dialog still appear when the server fetch fails, using the
			// list cached on the project.
			try{
			scripts = p.getConnector().getScripts(null);
			p.setScripts(scripts);
			ProjectSaveThread save = new ProjectSaveThread("Saving Scripts List", projectView,new OverrideOptions(true, false, false, false));
			// The save job runs asynchronously; schedule(1000) delays it by 1000 ms, so run
			// continues to the dialog straight away.
			save.schedule(1000);
			}catch(Exception e){
				Console.error(e);
				scripts=p.getScripts();
				
			}
			
			ElementListSelectionDialog dialog=new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),new LabelProvider());
			dialog.setElements(scripts.toArray());
			dialog.setTitle("Please select the script you want to open");
			dialog.setMultipleSelection(true);
			if(dialog.open()==Window.OK){
				for(Object o : dialog.getResult()){
					Script script =(Script)o;
					// addToFavorite supplies the file that is opened below.
					IFile file =p.addToFavorite(script, false);
					// refresh(true) also updates the labels of tree items that already exist.
					projectView.viewer.refresh(true);
					IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IEditorInput editor = new FileEditorInput(file);
					page.openEditor(editor, desc.getId());
					
				}
			}
		
		}catch(Exception e){
			Console.error(e);
		}
	}
}
