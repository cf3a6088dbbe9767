package cyderix.remote.db;

import java.util.HashMap;

/** One row of a DataSet: values by upper-case column name. */
public class Row extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
