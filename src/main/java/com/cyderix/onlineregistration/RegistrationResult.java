package com.cyderix.onlineregistration;

/**
 * The licence server's answer about a serial, read from its JSON.
 */
public class RegistrationResult {

	private boolean success;
	private boolean isNew;
	private String firstName;
	private String lastName;
	private String email;
	private String error;

	/** The licence is approved and installed. */
	public boolean isSuccess() {
		return success;
	}

	/** The serial is unknown to the server. */
	public boolean isNew() {
		return isNew;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getError() {
		return error;
	}
}
