package cyderix.views;

import org.eclipse.ui.IPartListener2;

public class CyderixPartListeners implements IPartListener2 {
	// SKELETON
}
