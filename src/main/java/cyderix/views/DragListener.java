package cyderix.views;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags the text of the selected node, such as a field name or a script code.
 */
public class DragListener implements DragSourceListener {

	private ProjectView view;

	public DragListener(ProjectView view) {
		this.view = view;
	}

	public void dragStart(DragSourceEvent event) {
		event.doit = !view.viewer.getSelection().isEmpty();
	}

	public void dragSetData(DragSourceEvent event) {
		Object node = ((IStructuredSelection) view.viewer.getSelection()).getFirstElement();
		if (node != null && TextTransfer.getInstance().isSupportedType(event.dataType))
			event.data = node.toString();
	}

	public void dragFinished(DragSourceEvent event) {
	}
}
