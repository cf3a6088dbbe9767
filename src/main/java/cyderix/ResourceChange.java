/*
 * Forwards workspace changes to a ProjectView, one call per changed file, by walking the event's
 * resource delta tree.
 */
package cyderix;

import cyderix.views.ProjectView;
import cyderix.views.console.Console;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;

/**
 * Tells the view of every file that changed in the workspace.
 */
public class ResourceChange implements IResourceChangeListener {

	private ProjectView view;

	public ResourceChange(ProjectView view) {
		this.view = view;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Some event kinds carry no delta, so there is nothing to visit.
		if (event.getDelta() == null)
			return;
		try {
			event.getDelta().accept(d -> {
				if (d.getResource().getType() == IResource.FILE)
					view.onResourceChange(d.getResource());
				// Returning true makes the visitor descend into folders, so files at any depth are
				// reported.
				return true;
			});
		} catch (CoreException e) {
			Console.error(e);
		}
	}
}
