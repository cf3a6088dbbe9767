package cyderix.views;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class DragListener implements DragSourceListener {

	private ProjectView view;

	public DragListener(ProjectView view) {
		this.view = view;
	}

	public void dragStart(DragSourceEvent event) {
	}

	public void dragSetData(DragSourceEvent event) {
		// SKELETON
	}

	public void dragFinished(DragSourceEvent event) {
	}
}
