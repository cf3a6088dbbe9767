/*
 * Holds one commit of a library file, set once by LibRemoteLoader from the commit's author name,
 * date and message.
 */
package com.cyderix.lib.github;

/**
 * One commit of a library file.
 */
public class LibHistory {

	private String author;
	private String date;
	private String message;

	LibHistory(String author, String date, String message) {
		this.author = author;
		this.date = date;
		this.message = message;
	}

	public String getAuthor() {
		return author;
	}

	public String getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}
}
