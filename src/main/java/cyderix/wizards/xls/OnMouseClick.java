package cyderix.wizards.xls;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * A MouseListener where only mouseDown needs writing.
 */
public abstract class OnMouseClick implements MouseListener {

	public void mouseUp(MouseEvent e) {
	}

	public void mouseDoubleClick(MouseEvent e) {
	}
}
