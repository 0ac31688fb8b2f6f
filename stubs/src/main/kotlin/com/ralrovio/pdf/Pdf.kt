// Stand-in for the outside library com.ralrovio.pdf (report and label PDFs, written with Apache PDFBox).
package com.ralrovio.pdf

import java.io.File
import java.lang.reflect.Modifier
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject

/**
 * Writes the data the caller passes as a plain document: a title, then one line per field ("Field: value"),
 * nested records indented, list items one per line, and text fields naming an existing .png file (QR codes,
 * barcodes) drawn as pictures. The template path is where the real library keeps its layouts; this one
 * needs none. The create functions return 1 on success and 0 on failure.
 */
object Pdf {
    fun createDiagnosticReportPDF(templatePathFileName: String, destinationPathFileName: String, data: Any): Int =
        result { writePdf(File(destinationPathFileName), "Diagnostic report", data, PageSize.LETTER) }

    fun createDiagnosticLabelPDF59mm(templatePathFileName: String, destinationPathFileName: String, data: Any): Int =
        result { writePdf(File(destinationPathFileName), "Diagnostic label", data, PageSize.mm(59f, 102f)) }

    fun createDiagnosticLabelPDF29mm(templatePathFileName: String, destinationPathFileName: String, data: Any): Int =
        result { writePdf(File(destinationPathFileName), "Diagnostic label", data, PageSize.mm(28f, 89f)) }

    fun createDiagnosticLabelPDF19mm(templatePathFileName: String, destinationPathFileName: String, data: Any): Int =
        result { writePdf(File(destinationPathFileName), "Diagnostic label", data, PageSize.mm(19f, 64f)) }

    fun createManualDiagnosticLabelPDF(templatePathFileName: String, destinationPathFileName: String, data: Any): Int =
        result { writePdf(File(destinationPathFileName), "Manual diagnostic label", data, PageSize.mm(59f, 102f)) }

    fun createInventoryReportPDF(templatePathFileName: String, destinationPathFileName: String, data: Any): Int =
        result { writePdf(File(destinationPathFileName), "Inventory report", data, PageSize.LETTER) }

    /** Saves the PDF at [sourcePath] to [destinationPath]; 1 when it was a readable PDF and got copied. */
    fun saveReportPDF(sourcePath: String, destinationPath: String): Int = result {
        val source = File(sourcePath)
        Loader.loadPDF(source).close()
        File(destinationPath).absoluteFile.parentFile?.mkdirs()
        source.copyTo(File(destinationPath), overwrite = true)
    }

    private inline fun result(block: () -> Unit): Int = runCatching(block).fold({ 1 }, { 0 })
}

/** Page size in points; a null height makes one page as long as its content (a paper roll). */
internal class PageSize(val width: Float, val height: Float?) {
    companion object {
        val LETTER = PageSize(PDRectangle.LETTER.width, PDRectangle.LETTER.height)
        val A4 = PageSize(PDRectangle.A4.width, PDRectangle.A4.height)
        fun mm(width: Float, height: Float?) = PageSize(width * MM, height?.times(MM))
        private const val MM = 72f / 25.4f
    }
}

private sealed interface Row { val height: Float }
private class TextRow(val text: String, val x: Float, val size: Float, val bold: Boolean) : Row {
    override val height get() = size * 1.3f
}
private class ImageRow(val file: File, val x: Float, val width: Float, override val height: Float) : Row

/** Writes [data] under [title] to [file], breaking onto new pages of [size] as needed. */
internal fun writePdf(file: File, title: String, data: Any, size: PageSize) {
    val fontSize = (size.width / 50f).coerceIn(4f, 10f)
    val margin = (size.width * 0.06f).coerceAtLeast(4f)
    val lineWidth = size.width - 2 * margin
    PDDocument().use { doc ->
        val regular = PDType1Font(Standard14Fonts.FontName.HELVETICA)
        val bold = PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD)
        val rows = mutableListOf<Row>()
        fun text(line: String, indent: Int, isBold: Boolean, textSize: Float = fontSize) {
            val font = if (isBold) bold else regular
            val x = margin + indent * textSize
            wrap(printable(line, font), font, textSize, lineWidth - (x - margin)).forEach { rows += TextRow(it, x, textSize, isBold) }
        }
        text(title, 0, true, fontSize * 1.4f)
        describe(data, null, 0, 0) { entry ->
            when (entry) {
                is Entry.Line -> text(entry.text, entry.indent, entry.header)
                is Entry.Picture -> {
                    val image = pixelSize(entry.file)
                    val width = minOf(image.first.toFloat(), lineWidth, (size.height ?: size.width) / 3)
                    rows += ImageRow(entry.file, margin + entry.indent * fontSize, width, width * image.second / image.first)
                }
            }
        }
        val pageHeight = size.height ?: (rows.sumOf { it.height.toDouble() }.toFloat() + 2 * margin + 1f)
        var stream: PDPageContentStream? = null
        var y = 0f
        for (row in rows) {
            if (stream == null || y - row.height < margin) {
                stream?.close()
                val page = PDPage(PDRectangle(size.width, pageHeight))
                doc.addPage(page)
                stream = PDPageContentStream(doc, page)
                y = pageHeight - margin
            }
            y -= row.height
            when (row) {
                is TextRow -> stream.apply {
                    beginText()
                    setFont(if (row.bold) bold else regular, row.size)
                    newLineAtOffset(row.x, y + row.height * 0.25f)
                    showText(row.text)
                    endText()
                }
                is ImageRow -> stream.drawImage(PDImageXObject.createFromFileByContent(row.file, doc), row.x, y, row.width, row.height)
            }
        }
        stream?.close()
        file.absoluteFile.parentFile?.mkdirs()
        doc.save(file)
    }
}

/** Width and height in pixels of the image [file]. */
private fun pixelSize(file: File): Pair<Int, Int> =
    javax.imageio.ImageIO.read(file).let { it.width to it.height }

/** Characters the standard font cannot show become '?'. */
private fun printable(text: String, font: PDType1Font): String =
    if (runCatching { font.encode(text) }.isSuccess) text
    else text.map { c -> if (runCatching { font.encode(c.toString()) }.isSuccess) c else '?' }.joinToString("")

private fun wrap(text: String, font: PDType1Font, size: Float, width: Float): List<String> {
    fun fits(s: String) = font.getStringWidth(s) / 1000f * size <= width
    val lines = mutableListOf<String>()
    var current = ""
    for (word in text.replace('\t', ' ').split(' ')) {
        val candidate = if (current.isEmpty()) word else "$current $word"
        if (fits(candidate)) { current = candidate; continue }
        if (current.isNotEmpty()) lines += current
        current = word
        while (!fits(current) && current.length > 1) {
            val cut = (1 until current.length).last { fits(current.substring(0, it)) || it == 1 }
            lines += current.substring(0, cut)
            current = current.substring(cut)
        }
    }
    lines += current
    return lines
}

private sealed interface Entry {
    class Line(val text: String, val indent: Int, val header: Boolean) : Entry
    class Picture(val file: File, val indent: Int) : Entry
}

/**
 * Walks [value]: plain values give "Name: value" lines, records whose fields are all plain give one line,
 * other records and lists a header line with their parts indented below. Nulls and blanks are left out.
 */
private fun describe(value: Any?, name: String?, indent: Int, depth: Int, out: (Entry) -> Unit) {
    val label = name?.let(::labelOf)
    when {
        value == null || (value is CharSequence && value.isBlank()) -> Unit
        value is String && value.endsWith(".png", ignoreCase = true) && File(value).isFile -> out(Entry.Picture(File(value), indent))
        isPlain(value) -> out(Entry.Line(if (label == null) value.toString() else "$label: $value", indent, false))
        value is Map<*, *> -> describe(value.entries.map { "${it.key}: ${it.value}" }, name, indent, depth, out)
        value is Array<*> -> describe(value.toList(), name, indent, depth, out)
        value is Iterable<*> -> {
            if (!value.iterator().hasNext()) return
            label?.let { out(Entry.Line(it, indent, true)) }
            value.forEach { describe(it, null, if (label == null) indent else indent + 1, depth + 1, out) }
        }
        else -> {
            val fields = fieldsOf(value)
            if (depth > 4 || fields.all { isPlain(it.second) || it.second == null }) {
                val line = fields.filter { it.second != null && it.second.toString().isNotBlank() }
                    .joinToString(", ") { "${labelOf(it.first)}: ${it.second}" }.ifEmpty { return }
                out(Entry.Line(if (label == null) line else "$label: $line", indent, false))
            } else {
                label?.let { out(Entry.Line(it, indent, true)) }
                fields.forEach { describe(it.second, it.first, if (label == null) indent else indent + 1, depth + 1, out) }
            }
        }
    }
}

private fun isPlain(value: Any?) = value is CharSequence || value is Number || value is Boolean || value is Char ||
    value is Enum<*> || (value != null && value !is Iterable<*> && value !is Map<*, *> &&
        value.javaClass.name.let { it.startsWith("java.") || it.startsWith("kotlin.") || it.startsWith("kotlinx.datetime.") })

private fun fieldsOf(value: Any): List<Pair<String, Any?>> =
    generateSequence<Class<*>>(value.javaClass) { it.superclass }.takeWhile { it != Any::class.java }.toList().reversed()
        .flatMap { it.declaredFields.asList() }
        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && '$' !in it.name }
        .mapNotNull { field -> runCatching { field.isAccessible = true; field.name to field.get(value) }.getOrNull() }

private fun labelOf(name: String) = name.replace(Regex("([a-z0-9])([A-Z])"), "$1 $2").replaceFirstChar { it.uppercase() }
