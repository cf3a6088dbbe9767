package com.cyderix.license;

import com.cyderix.onlineregistration.Registration;
import com.cyderix.onlineregistration.RegistrationResult;

import cyderix.views.forms.FrmRequestLicense;

import java.util.UUID;

import org.eclipse.swt.widgets.Display;

/**
 * The licence of this installation, whose serial is computed from the user and the Eclipse home.
 * Only the licence server's approval of that serial makes validate() pass.
 */
public class License {

	private static License _instance = null;

	private final String serial = UUID.nameUUIDFromBytes((System.getProperty("user.name") + "@"
			+ System.getProperty("user.home") + "@" + System.getProperty("eclipse.home.location")).getBytes())
			.toString().toUpperCase();

	public static License get() {
		if (_instance == null) {
			_instance = new License();
		}
		return _instance;
	}

	/**
	 * Asks the licence server about the serial; when it is not approved, the request form opens
	 * on the display thread and the server's refusal is thrown.
	 */
	public void validate() throws Exception {
		RegistrationResult res = new Registration().execute(serial);
		if (res.isSuccess())
			return;
		Display d = Display.getDefault();
		d.asyncExec(() -> {
			FrmRequestLicense f = new FrmRequestLicense(d.getActiveShell(), serial);
			f.setBlockOnOpen(false);
			f.open();
		});
		throw new Exception(res.getError());
	}
}
