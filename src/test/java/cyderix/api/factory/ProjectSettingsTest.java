/*
 * Builds ProjectSettings for each connector type with one field blanked at a time. It checks which
 * blanks validate() refuses and with what message.
 */
package cyderix.api.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ProjectSettingsTest {

	/** Settings of the type with every field set, except the one at index blank (0 name ... 9 environment). */
	private static void check(String type, int blank, String message) {
		String[] v = { "P", "http://av/", "AGY", "ADMIN", "secret", "http://aa/", "http://biz/", "http://gw/", "KEY", "DEV" };
		if (blank >= 0)
			v[blank] = "";
		// The ten values go to the constructor positions that validate() checks, and the remaining
		// arguments stay empty or false.
		ProjectSettings s = new ProjectSettings(v[0], v[1], v[2], v[3], v[4], v[5], type, v[6], false, v[7], v[8], "", false, "", v[9]);
		try {
			s.validate();
			// fail() throws an AssertionError, which the Exception catch below does not swallow. A
			// refusal where none is expected fails in assertEquals against a null expectation.
			if (message != null)
				fail("accepted without " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void validateRefusesEachMissingFieldOfItsConnectorType() {
		for (String type : new String[] { "HTTP", "REST", "CLOUD" }) {
			check(type, -1, null);
			check(type, 0, "Project name is required");
			check(type, 2, "Agency is required");
			check(type, 3, "Username is required");
			check(type, 4, "Password is required");
		}
		check("HTTP", 1, "V360 Url is required");
		check("HTTP", 5, "Classic Url is required");
		check("REST", 6, "BIZ Url is required");
		check("CLOUD", 9, "Environment is required");
		check("", -1, "Connector type must be HTTP, REST or CLOUD");
	}

	@Test
	public void validateAcceptsWhatTheOtherTypesNeed() {
		for (int blank : new int[] { 1, 5, 7, 8, 9 })
			check("REST", blank, null);
		for (int blank : new int[] { 1, 5, 6, 7, 8 })
			check("CLOUD", blank, null);
		check("HTTP", 6, null);
	}
}
