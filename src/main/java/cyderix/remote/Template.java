/*
 * Gson fills each field from the column named in its annotation; a column absent from the JSON
 * leaves the field null.
 */
package cyderix.remote;

import com.google.gson.annotations.SerializedName;

/** A notification template, mapped from its TEMPLATES row. */
public class Template {
	@SerializedName("DESCRIPTION")
	private String description;
	@SerializedName("EMAIL_SUBJECT")
	private String emailSubject;
	@SerializedName("EMAIL_BODY")
	private String emailBody;
	@SerializedName("SMS_CONTENT")
	private String smsContent;

	public String getDescription() {
		return description;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public String getSmsContent() {
		return smsContent;
	}
}
