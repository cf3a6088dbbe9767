/*
 * Pairs each notification kind with the SWT system icon that NotifierDialog shows for it.
 */
package cyderix.notification.notifier;

import org.eclipse.swt.SWT;

public enum NotificationType {
	INFO(SWT.ICON_INFORMATION), SUCCESS(SWT.ICON_WORKING);

	final int icon;

	NotificationType(int icon) {
		this.icon = icon;
	}
}
