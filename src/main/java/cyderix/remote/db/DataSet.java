package cyderix.remote.db;

import java.util.ArrayList;

/** The rows of a query. */
public class DataSet extends ArrayList<Row> {

	private static final long serialVersionUID = 1L;
}
