package cyderix.wizards.xls.main;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The rows of a sheet, each keyed by the headers it was parsed with; Gson writes it as an array of objects. */
public class DataTable extends ArrayList<LinkedHashMap<String, String>> {

	private static final long serialVersionUID = 1L;
}
