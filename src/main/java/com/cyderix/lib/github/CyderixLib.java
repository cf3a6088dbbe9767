package com.cyderix.lib.github;

import java.util.List;

/**
 * A shared JS library file of the library repository; its history is loaded on demand, newest first.
 */
public class CyderixLib {

	private String name;
	private String details;
	transient List<LibHistory> history;

	public String getName() {
		return name;
	}

	public String getDetails() {
		return details;
	}

	public List<LibHistory> getHistory() {
		return history;
	}
}
