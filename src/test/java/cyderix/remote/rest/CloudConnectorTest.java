/*
 * Runs the inherited ConnectorCases tests with the CLOUD connector type.
 */
package cyderix.remote.rest;

public class CloudConnectorTest extends ConnectorCases {

	@Override
	protected String type() {
		return "CLOUD";
	}
}
