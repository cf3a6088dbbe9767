/*
 * Renames the first selected ReleaseNote through an InputDialog. Its validator checks the trimmed
 * text against the sibling releases of the ReleaseNotes parent. On OK the trimmed name is set, the
 * release is saved and the parent is refreshed in the viewer.
 */
package cyderix.views.actions;

import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNotes;
import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import com.cyderix.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * Renames the selected release; the new name must be neither blank nor another release's.
 */
public class Rename extends Action {

	private ProjectView projectView;

	public Rename(ProjectView projectView) {
		super("Rename");
		this.projectView = projectView;
		setToolTipText("Rename");
		setImageDescriptor(Activator.getImageDescriptor("icons/update.gif"));
	}

	public void run() {
		try {
			Object obj = ((IStructuredSelection) projectView.viewer.getSelection()).getFirstElement();
			if (obj instanceof ReleaseNote) {
				ReleaseNote release = (ReleaseNote) obj;
				ReleaseNotes parent = (ReleaseNotes) release.getParent();
				InputDialog dialog = new InputDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Rename Release Note", "Name:", release.getName(), text -> {
							try {
								String name = text.trim();
								// Keeping the current name is allowed, because a match on the
								// release itself does not count as a duplicate: renaming v1 to "
								// v1 " trims to v1 and passes.
								ReleaseNote other = parent.getRelease(name);
								return name.isEmpty() ? "please enter a name for the release"
										: other != null && other != release ? "Release note already exists" : null;
							} catch (Exception e) {
								return e.getMessage();
							}
						});
				if (dialog.open() == Window.OK) {
					release.setName(dialog.getValue().trim());
					release.save();
					projectView.getViewer().refresh(parent);
				}
			}
		} catch (Exception e) {
			Console.error(e);
		}
	}
}
