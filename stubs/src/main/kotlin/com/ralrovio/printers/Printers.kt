// Stand-in for the outside library com.ralrovio.printers (a plain "PDF Printer" that files each printed page as a PDF).
package com.ralrovio.printers

import com.ralrovio.pdf.PageSize
import com.ralrovio.pdf.writePdf
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicInteger

data class PrinterDevice(
    val id: String,
    val name: String,
    val manufacturer: String = "",
    val connected: Boolean = false,
    val pdfSupport: Boolean? = null,
)

/**
 * The only printer is "PDF Printer": every job becomes a PDF file in the folder named by the system
 * property `checkin.printer.dir` (default: `checkin-printer` under java.io.tmpdir). It counts as
 * connected while that folder can be written. The `settings` arguments are the program's saved printer
 * settings; their id must name a connected printer, their paper size and number of copies are honoured.
 */
object Printers {
    private const val PDF_PRINTER = "PDF Printer"
    private val jobNumber = AtomicInteger()
    private var found: List<PrinterDevice> = emptyList()

    val outputDir: File
        get() = File(System.getProperty("checkin.printer.dir") ?: File(System.getProperty("java.io.tmpdir"), "checkin-printer").path)

    /** The printers found; [refresh] looks again instead of answering the last result. */
    fun lookPrinters(refresh: Boolean = false): List<PrinterDevice> {
        if (refresh || found.isEmpty()) {
            val connected = outputDir.let { it.mkdirs() || it.isDirectory } && outputDir.canWrite()
            found = listOf(PrinterDevice(PDF_PRINTER, PDF_PRINTER, "Stand-in", connected, pdfSupport = true))
        }
        return found
    }

    /** The found printers, with the saved [printers] that are not found added as disconnected. */
    fun updatePrintersWindows(printers: List<Any>): List<PrinterDevice> {
        val devices = lookPrinters(true)
        return devices + printers.map { saved ->
            PrinterDevice(
                id = saved.read("id").toString(),
                name = saved.read("name").toString(),
                manufacturer = saved.read("manufacturer")?.toString().orEmpty(),
                pdfSupport = saved.read("pdfSupport") as Boolean?,
            )
        }.filter { saved -> devices.none { it.id == saved.id } }
    }

    /** Every found printer takes labels. */
    val labelPrinters: List<PrinterDevice>
        get() = lookPrinters()

    fun isDefaultLabelPrinterAvailable(): Boolean = labelPrinters.any { it.connected }

    /** Prints [data] (the check-in label or receipt) with [settings]; false when nothing was printed. */
    fun printWithSettings(data: Any, settings: Any): Boolean =
        runCatching { print(settings, "label") { writePdf(it, "Check-in", data, pageSize(settings)) } }.isSuccess

    fun printDeviceIdentifier(data: Any, printer: Any) =
        print(printer, "device-identifier") { writePdf(it, "Device identifier", data, pageSize(printer)) }

    fun printTicketSettings(data: Any, settings: Any) =
        print(settings, "ticket") { writePdf(it, "Ticket", data, pageSize(settings)) }

    fun testPrinter(printer: Any) =
        print(printer, "test-page") { writePdf(it, "Test page", printer, pageSize(printer)) }

    /** Prints the PDF file [filePath] with [setting]. */
    fun printPDF(filePath: String, setting: Any) = print(setting, "document") { File(filePath).copyTo(it) }

    /** Prints the report at [pdfPath] on the PDF printer (the stand-in has no dialog to show). */
    fun printReportDialog(pdfPath: String) = printFile(pdfPath, "report")

    fun printLabel(path: String) = printFile(path, "label")

    /** Prints the label at [path] on the PDF printer (the stand-in has no dialog to show). */
    fun printLabelDialog(path: String) = printFile(path, "label")

    private fun printFile(path: String, kind: String) {
        val device = lookPrinters(true).first()
        check(device.connected) { "${device.name} is not connected" }
        // A picture (e.g. a voucher) is printed onto a page; a PDF is filed as it is.
        if (path.endsWith(".png", ignoreCase = true)) writePdf(nextFile(kind), kind.replaceFirstChar { it.uppercase() }, path, PageSize.LETTER)
        else File(path).copyTo(nextFile(kind))
    }

    private fun print(settings: Any, kind: String, write: (File) -> Unit) {
        val id = settings.read("id")
        val device = lookPrinters(true).firstOrNull { it.id == id }
        check(device?.connected == true) { "Printer $id is not connected" }
        val copies = (settings.read("printNumber") as? Int)?.coerceAtLeast(1) ?: 1
        val first = nextFile(kind)
        write(first)
        repeat(copies - 1) { first.copyTo(nextFile(kind)) }
    }

    private fun nextFile(kind: String): File {
        val stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))
        return File(outputDir.apply { mkdirs() }, "$stamp-${jobNumber.incrementAndGet()}-$kind.pdf")
    }

    /** The page for the saved settings' paper size; without one, labels are 59 mm, tickets an 80 mm roll. */
    private fun pageSize(settings: Any): PageSize =
        when ((settings.read("paperSize") as? Enum<*>)?.name ?: "${settings.read("type")}") {
            "LABEL_29MM" -> PageSize.mm(28f, 89f)
            "LABEL_19MM" -> PageSize.mm(19f, 64f)
            "LABEL_59MM", "LABEL" -> PageSize.mm(59f, 102f)
            "TICKETS_58MM" -> PageSize.mm(58f, null)
            "TICKETS_80MM", "TICKET" -> PageSize.mm(80f, null)
            "PDF_A4" -> PageSize.A4
            else -> PageSize.LETTER
        }

    /** Reads the property [name] of one of the program's settings objects. */
    private fun Any.read(name: String): Any? =
        runCatching { javaClass.getMethod("get" + name.replaceFirstChar { it.uppercase() }).invoke(this) }.getOrNull()
}
