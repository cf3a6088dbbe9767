/*
 * Merges several selected release notes into the first one selected and drops the others from
 * their parent. run reads the project view's tree selection and keeps only ReleaseNote elements,
 * in selection order. It calls merge on the first note with the rest, removes the rest from the
 * first note's parent, then refreshes the viewer and shows a success notification. Any exception
 * is passed to the view's error display.
 */
package cyderix.views.actions;

import cyderix.api.releases.ReleaseNote;
import cyderix.api.releases.ReleaseNotes;
import cyderix.notification.notifier.NotificationType;
import cyderix.notification.notifier.NotifierDialog;
import cyderix.views.ProjectView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class MergeRelease extends Action {

	ProjectView	projectView;

	public MergeRelease(ProjectView projectView) {
		super("Merge");
		this.projectView = projectView;
		setToolTipText("Merge");
		setImageDescriptor(com.cyderix.Activator.getImageDescriptor("icons/merge.png"));
	}

	public void run() {
		try {
			ISelection selection = projectView.viewer.getSelection();
			ArrayList<ReleaseNote> notes = new ArrayList<ReleaseNote>();
			for (Object obj : ((IStructuredSelection) selection).toList()) {
				if (obj instanceof ReleaseNote)
					notes.add((ReleaseNote) obj);
			}
			// With zero or one release note selected, nothing is merged and no notification
			// appears.
			if(notes.size()>1){
				ReleaseNote main=notes.get(0);
				// subList is a view onto notes; for example, three selected notes give main =
				// index 0 and tomerge = indices 1 and 2.
				List<ReleaseNote> tomerge=notes.subList(1, notes.size());
				main.merge(tomerge);
				// Each merged note is removed from the parent of the first note.
				ReleaseNotes parent =(ReleaseNotes)main.getParent();
				for(ReleaseNote n :tomerge){
					parent.remove(n);
				}
				projectView.getViewer().refresh();
				NotifierDialog.notify("Cyderix", "Release note merged", NotificationType.SUCCESS);
			}
		} catch (Exception e) {
			projectView.showError(e.getMessage());
		}
	}
}
