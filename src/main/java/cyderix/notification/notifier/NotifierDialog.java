/*
 * Builds the notice shell on the UI thread through asyncExec, so notify can be called from any
 * thread, and schedules its disposal DELAY milliseconds later.
 */
package cyderix.notification.notifier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small non-modal notice at the bottom right of the screen that closes itself after a few seconds.
 */
public class NotifierDialog {

	/**
	 * In milliseconds, as timerExec takes it.
	 */
	static final int DELAY = 4000;

	public static void notify(final String title, final String msg, final NotificationType type) {
		final Display d = Display.getDefault();
		d.asyncExec(new Runnable() {
			public void run() {
				final Shell shell = new Shell(d, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
				shell.setText(title);
				shell.setLayout(new GridLayout(2, false));
				new Label(shell, SWT.NONE).setImage(d.getSystemImage(type.icon));
				Label l = new Label(shell, SWT.WRAP);
				l.setText(title + "\n" + msg);
				shell.pack();
				Rectangle area = d.getPrimaryMonitor().getClientArea();
				// Places the packed shell 10 pixels in from the bottom-right corner of the primary
				// monitor's client area. For a 1920x1040 area at 0,0 and a 300x80 shell, the
				// location is 1610,950.
				shell.setLocation(area.x + area.width - shell.getSize().x - 10, area.y + area.height - shell.getSize().y - 10);
				shell.open();
				d.timerExec(DELAY, new Runnable() {
					public void run() {
						// The shell may already be disposed when the timer fires.
						if (!shell.isDisposed())
							shell.dispose();
					}
				});
			}
		});
	}
}
