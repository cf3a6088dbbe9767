package cyderix;

import cyderix.views.ProjectView;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

public class ResourceChange implements IResourceChangeListener {

	private ProjectView view;

	public ResourceChange(ProjectView view) {
		this.view = view;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// SKELETON
	}
}
