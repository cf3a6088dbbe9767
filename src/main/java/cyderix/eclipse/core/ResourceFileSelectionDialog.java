/*
 * Sets up a single-selection tree dialog over the given project, using the workbench's own content
 * and label providers. A filter hides files whose extension is not listed. The validator accepts
 * only a single file, so folders can be expanded but not chosen.
 */
package cyderix.eclipse.core;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Picks one file of the project whose extension is among the given ones (case ignored).
 */
public class ResourceFileSelectionDialog extends ElementTreeSelectionDialog {

	public ResourceFileSelectionDialog(IProject project, String title, String message, final String[] exts) {
		super(PlatformUI.getWorkbench().getDisplay().getActiveShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		setTitle(title);
		setMessage(message);
		setInput(project);
		setAllowMultiple(false);
		addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parent, Object element) {
				if (element instanceof IFile) {
					String ext = ((IFile) element).getFileExtension();
					// The extension is lower-cased before the lookup, so only lower-case entries
					// in exts can match. Files with no extension are hidden.
					return ext != null && Arrays.asList(exts).contains(ext.toLowerCase());
				}
				// Anything that is not a file passes, so files deeper down remain reachable.
				return true;
			}
		});
		setValidator(sel -> sel.length == 1 && sel[0] instanceof IFile ? Status.OK_STATUS : new Status(IStatus.ERROR, "cyderix", ""));
	}
}
