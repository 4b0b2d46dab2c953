/*
 * Writes a list of beans to a GB2312-encoded CSV file at the given path and returns that file.
 */
package com.obbedex.housekeeping.wechat.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public class CSVUtil {

	public static File downloadCSV(String csvFileName, List list, String[] header) throws IOException {
		// CsvBeanWriter
		File csvFile = new File(csvFileName);
		OutputStreamWriter fwriter = new OutputStreamWriter(new FileOutputStream(csvFile), "GB2312");

		// CSV strategy
		ICsvBeanWriter csvWriter = new CsvBeanWriter(fwriter, CsvPreference.STANDARD_PREFERENCE);
		// Each header name also serves as the bean property read from every element, so each name
		// must match a readable property.
		csvWriter.writeHeader(header);

		// An empty list produces a file that contains only the header row.
		for (final Object data : list) {
			csvWriter.write(data, header);
		}

		csvWriter.close();
		return csvFile;
	}
}
