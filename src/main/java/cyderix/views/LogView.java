package cyderix.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class LogView extends ViewPart {

	public void createPartControl(Composite parent) {
		// SKELETON
	}

	public void setFocus() {
	}

	public void getLog(String serverUrl) {
		// SKELETON
	}
}
