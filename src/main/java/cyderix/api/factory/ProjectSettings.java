/*
 * Holds one project's connection settings and checks them before use. Project writes these fields
 * to conf.aap and reads them back with Gson, so each field's name is its key in that file.
 */
package cyderix.api.factory;

/**
 * The connection settings of one Cyderix project. The connector type (HTTP, REST or CLOUD) decides
 * which of the urls validate() requires.
 */
public class ProjectSettings {
	private String name, url, agency, user, password, aaUrl, connectorType, bizurl, gateway, accessKey;
	private String testScriptInitializer, sccsProject, environment;
	private boolean readOnly, trackChanges;

	public ProjectSettings(String name, String url, String agency, String user, String password, String aaUrl,
			String connectorType, String bizurl, boolean readOnly, String gateway, String accessKey,
			String testScriptInitializer, boolean trackChanges, String sccsProject, String environment) {
		this.name = name;
		this.url = url;
		this.agency = agency;
		this.user = user;
		this.password = password;
		this.aaUrl = aaUrl;
		this.connectorType = connectorType;
		this.bizurl = bizurl;
		this.readOnly = readOnly;
		this.gateway = gateway;
		this.accessKey = accessKey;
		this.testScriptInitializer = testScriptInitializer;
		this.trackChanges = trackChanges;
		this.sccsProject = sccsProject;
		this.environment = environment;
	}

	/**
	 * Checks in a fixed order and throws on the first blank field: the name, then the urls of the
	 * connector type, then agency, user and password. For example, a REST project with an empty
	 * bizurl fails with "BIZ Url is required" even if the password is also empty. A null or
	 * unknown connector type fails before any url is checked.
	 */
	public void validate() throws Exception {
		require(name, "Project name");
		if ("HTTP".equals(connectorType)) {
			require(url, "V360 Url");
			require(aaUrl, "Classic Url");
		} else if ("REST".equals(connectorType)) {
			require(bizurl, "BIZ Url");
		} else if ("CLOUD".equals(connectorType)) {
			require(environment, "Environment");
		} else {
			throw new Exception("Connector type must be HTTP, REST or CLOUD");
		}
		require(agency, "Agency");
		require(user, "Username");
		require(password, "Password");
	}

	/**
	 * Whitespace-only counts as missing, so "  " fails like null.
	 */
	private static void require(String value, String field) throws Exception {
		if (value == null || value.trim().isEmpty())
			throw new Exception(field + " is required");
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getAgency() {
		return agency;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getAaUrl() {
		return aaUrl;
	}

	public String getConnectorType() {
		return connectorType;
	}

	public String getBizurl() {
		return bizurl;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getGateway() {
		// Never null: a missing gateway reads as the empty string.
		return gateway == null ? "" : gateway;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getTestScriptInitializer() {
		return testScriptInitializer;
	}

	public boolean isTrackChanges() {
		return trackChanges;
	}

	public String getSCCSProject() {
		return sccsProject;
	}

	public String getEnvironment() {
		return environment;
	}
}
