package cyderix.remote;

import java.util.ArrayList;

public class Tables extends ArrayList<Table> {

	private static final long serialVersionUID = 1L;

	/** The view id the tables were read for: -1 ASI, -2 ASIT. */
	private String type;

	public void setType(String type) {
		this.type = type;
	}
}
