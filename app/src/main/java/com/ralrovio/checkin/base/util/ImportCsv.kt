/*
 * Reads a UTF-8 CSV file into rows of string fields, and returns null after logging if an
 * IOException occurs.
 */
package com.ralrovio.checkin.base.util

import com.ralrovio.logger.Logger
import com.opencsv.CSVReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

private val logger = Logger("ImportCsv")

fun importCsv(file: String): List<List<String>>? {
    val data = mutableListOf<List<String>>()

    return try {
        val reader = InputStreamReader(File(file).inputStream(), Charsets.UTF_8).buffered()
        CSVReader(reader).use {
            var line = it.readNext()

            // readNext returns null at end of input, so an empty file gives an empty list.
            while (line != null) {
                data.add(line.toList())

                line = it.readNext()
            }
        }

        data
    } catch (e: IOException) {
        logger.w(e)
        null
    }
}
