package cyderix.wizards.xls.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/** Reads the sheets of .xls files. */
public class XLSAPI {

	/**
	 * The rows of the sheet below its header row, the first row holding every one of the headers
	 * (case and spaces aside); each non-empty row gives the text of the headers' cells.
	 */
	public static DataTable parse(File file, String sheet, List<String> headers) throws IOException {
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file))) {
			Sheet s = wb.getSheet(sheet);
			if (s == null)
				throw new IOException("No sheet " + sheet + " in " + file.getName());
			DataFormatter f = new DataFormatter();
			DataTable table = null;
			int[] cols = new int[headers.size()];
			for (Row r : s) {
				if (table == null) {
					int found = 0;
					for (int i = 0; i < cols.length; i++)
						for (int c = r.getFirstCellNum(); c >= 0 && c < r.getLastCellNum(); c++)
							if (headers.get(i).trim().equalsIgnoreCase(f.formatCellValue(r.getCell(c)).trim())) {
								cols[i] = c;
								found++;
								break;
							}
					if (found == cols.length)
						table = new DataTable();
					continue;
				}
				LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
				boolean empty = true;
				for (int i = 0; i < cols.length; i++) {
					String v = f.formatCellValue(r.getCell(cols[i])).trim();
					empty &= v.isEmpty();
					row.put(headers.get(i), v);
				}
				if (!empty)
					table.add(row);
			}
			if (table == null)
				throw new IOException("Sheet " + sheet + " has no row with the headers " + headers);
			return table;
		}
	}
}
