/*
 * Runs the shared connector cases for the REST type and checks that settings naming a gateway URL
 * and an access key let the connector log in and evaluate a script.
 */
package cyderix.remote.rest;

import static org.junit.Assert.assertEquals;

import cyderix.api.factory.ProjectSettings;

import org.junit.Test;

public class RestConnectorTest extends ConnectorCases {

	@Override
	protected String type() {
		return "REST";
	}

	@Test
	public void gatewayCarriesTheCallsWithTheAccessKey() throws Exception {
		RestConnector c = new RestConnector(new ProjectSettings("P", "", "AGY", "ADMIN", "secret", "", "REST", base, false,
				base + "gateway", "KEY", "", false, "", ""));
		c.login();
		assertEquals("1", c.execScript("aa.print(1)", false));
		// The same settings with an empty access key must fail at login with this message.
		fails("Missing AccessKey", () -> {
			new RestConnector(new ProjectSettings("P", "", "AGY", "ADMIN", "secret", "", "REST", base, false,
					base + "gateway", "", "", false, "", "")).login();
			return null;
		});
	}
}
