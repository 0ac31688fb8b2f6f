// Stand-in for the outside library com.ralrovio.csv (CSV files over opencsv).
package com.ralrovio.csv

import com.opencsv.CSVReader
import com.opencsv.CSVWriter
import java.io.File
import java.lang.reflect.Modifier

/** Every function returns 1 on success and 0 on failure. */
object Csv {
    /** Saves the CSV [fileName] found in [resourcesPath] (or its assets folder) to [destinationPath]. */
    fun saveCsvFromResources(resourcesPath: String, destinationPath: String, fileName: String): Int =
        saveCsv(resourcesPath, destinationPath, fileName)

    /** Reads the CSV [fileName] from [sourceFolder] (or its assets folder) and writes it to [destinationPath]. */
    fun saveCsv(sourceFolder: String, destinationPath: String, fileName: String): Int {
        val source = listOf("assets/$fileName", fileName).map { File(sourceFolder, it) }.firstOrNull { it.isFile }
            ?: return 0
        return result { CSVReader(source.bufferedReader()).use { it.readAll() }.let { write(File(destinationPath), it) } }
    }

    /** Writes [table] (first row the header) to [file]. */
    fun createCSV(file: String, table: List<List<String>>): Int =
        result { write(File(file), table.map { it.toTypedArray() }) }

    /** Writes one row per batch test to [csvPath]: a column for each plain field (text, number, flag, date). */
    fun createBatchesCSV(resourcesPath: String, csvPath: String, batchTests: List<Any>): Int = result {
        val fields = batchTests.firstOrNull()?.javaClass?.declaredFields.orEmpty()
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && isPlain(it.type) }
            .onEach { it.isAccessible = true }
        val header = fields.map { f -> f.name.replace(Regex("([a-z])([A-Z])"), "$1 $2").replaceFirstChar { it.uppercase() } }
        val rows = batchTests.map { test -> fields.map { it.get(test)?.toString().orEmpty() }.toTypedArray() }
        write(File(csvPath), listOf(header.toTypedArray()) + rows)
    }

    private fun isPlain(type: Class<*>) = type.isPrimitive || type.isEnum ||
        CharSequence::class.java.isAssignableFrom(type) || Number::class.java.isAssignableFrom(type) ||
        type.name == "java.lang.Boolean" || type.name.startsWith("kotlinx.datetime.") || type.name.startsWith("java.time.")

    private fun write(file: File, rows: List<Array<String>>) {
        file.absoluteFile.parentFile?.mkdirs()
        CSVWriter(file.bufferedWriter()).use { it.writeAll(rows) }
    }

    private inline fun result(block: () -> Unit): Int = runCatching(block).fold({ 1 }, { 0 })
}
