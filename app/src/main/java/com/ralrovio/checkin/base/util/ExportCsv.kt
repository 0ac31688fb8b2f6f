/*
 * Writes a header row and then each data row to a CSV file at path, returning 1 on success and 0
 * after logging any Throwable.
 */
package com.ralrovio.checkin.base.util

import com.ralrovio.logger.Logger
import com.opencsv.CSVWriter
import java.io.FileWriter

private val logger = Logger("ExportCsv")

fun exportCsv(rows: List<List<String>>, path: String, header: List<String>): Int {
    return try {
        // FileWriter replaces any existing file at path, and use closes the writer before 1 is
        // returned.
        CSVWriter(FileWriter(path)).use { csvWriter ->
            csvWriter.writeNext(header.toList().toTypedArray())
            rows.forEach {
                csvWriter.writeNext(it.toList().toTypedArray())
            }
        }
        1
    } catch (e: Throwable) {
        logger.w(t = e) { "An error occurred creating file" }
        0
    }
}
