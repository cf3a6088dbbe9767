/*
 * Creates a new release note under a selected release notes container after asking the user for a
 * name. run acts only when the first selected element is a ReleaseNotes. It opens an input dialog
 * whose validator rejects blank names and names the container already holds. It then builds the
 * note with the trimmed name, adds it to the container, saves it and refreshes that container in
 * the tree. Exceptions are written to the console.
 */
package cyderix.views.actions;

import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNotes;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewRelease extends Action {

	ProjectView	projectView;

	public NewRelease(ProjectView projectView) {
		super("New Release");
		this.projectView = projectView;
		setToolTipText("New Release");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/new.png"));
	}

	public void run() {
		try {
			ISelection selection = projectView.viewer.getSelection();
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof ReleaseNotes) {

				final ReleaseNotes parent = (ReleaseNotes) obj;
				Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				// The validator returns null when the text is acceptable, which enables the
				// dialog's OK button; any other string is shown as the error message.
				IInputValidator validator = new IInputValidator() {
					public String isValid(String text) {
						String ret = null;
						try{
							
						String name = text.trim();
						
						// Removing spaces after trim catches input made only of spaces; for
						// example, "   " trims to "" and gets the prompt message.
						if (name.replace(" ", "").length() <= 0) {
							ret = "please enter a name for the release";
						} else {

							// The duplicate check uses the trimmed name, the same value the note
							// is later created with.
							if (parent.getRelease(name) != null) {
								ret = "Release note already exists";
							}
						}
						}catch(CoreException e){
							// A lookup failure becomes the validation message, so the dialog stays
							// blocked until the lookup succeeds.
							return e.getMessage();
						}
						return ret;
					}
				};
				InputDialog dialog = new InputDialog(parentShell, "New Release Note", "Name:", "", validator);
				if (dialog.open() == Window.OK) {
					
					// The note is added to the parent before it is saved, and the refresh below
					// targets only the parent node.
					ReleaseNote rn=new ReleaseNote(parent, dialog.getValue().trim());
					parent.add(rn);
					rn.save();
					projectView.getViewer().refresh(parent);
				}
			}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
