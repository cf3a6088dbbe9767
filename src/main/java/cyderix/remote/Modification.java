package cyderix.remote;

import com.google.gson.annotations.SerializedName;

/** Who last changed a server object and when, mapped from its REC_FUL_NAM and REC_DATE columns. */
public class Modification {
	@SerializedName("REC_FUL_NAM")
	private String user;
	@SerializedName("REC_DATE")
	private String date;

	public String getUser() {
		return user;
	}

	public String getDate() {
		return date;
	}
}
