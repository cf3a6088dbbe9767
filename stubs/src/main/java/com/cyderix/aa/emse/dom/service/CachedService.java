/*
 * Returns a script's stored text by agency and code, reading REVT_AGENCY_SCRIPT through
 * ScriptRunner.CONN's connection and keeping found scripts in one shared map until clear().
 */
package com.cyderix.aa.emse.dom.service;

import cyderix.stubs.ScriptRunner;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the server's cached service lookup that scripts reach as com.cyderix.aa.emse.dom.service.CachedService.
 * getEMSEService().getScriptByPK reads REVT_AGENCY_SCRIPT on the current run's connection, cached by (agency, code).
 */
public class CachedService {

	static final CachedService INSTANCE = new CachedService();
	final Map<String, Script> cache = new ConcurrentHashMap<>();

	public static CachedService getInstance() {
		return INSTANCE;
	}

	public EMSEService getEMSEService() {
		return new EMSEService();
	}

	public boolean clear() {
		cache.clear();
		return true;
	}

	public class EMSEService {

		public Script getScriptByPK(String servProvCode, String scriptCode, String auditId) throws SQLException {
			String key = servProvCode + "\n" + scriptCode;
			Script s = cache.get(key);
			if (s != null) {
				return s;
			}
			try (PreparedStatement ps = ScriptRunner.CONN.get().prepareStatement(
					"SELECT SCRIPT_TEXT FROM REVT_AGENCY_SCRIPT WHERE SERV_PROV_CODE = ? AND SCRIPT_CODE = ?")) {
				ps.setString(1, servProvCode);
				ps.setString(2, scriptCode);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return null;
					}
					s = new Script(rs.getString(1));
				}
			}
			cache.put(key, s);
			return s;
		}
	}

	public static class Script {
		final String text;

		Script(String text) {
			this.text = text;
		}

		public String getScriptText() {
			return text;
		}
	}
}
