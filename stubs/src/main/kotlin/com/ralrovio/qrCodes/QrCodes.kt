// Stand-in for the outside library com.ralrovio.qrCodes (QR codes and barcodes as PNG files, over ZXing).
package com.ralrovio.qrCodes

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.client.j2se.MatrixToImageWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File

object QrCodes {
    private val hints = mapOf(EncodeHintType.MARGIN to 1)

    /** Writes a QR code of [content], [width] x [height] pixels, to the PNG file [path]. */
    fun createReportQR(path: String, content: String, width: Int, height: Int) =
        write(QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints), path)

    /** Writes a label-sized QR code of [content] to the PNG file [path]. */
    fun createLabelQR(path: String, content: String) = createReportQR(path, content, 120, 120)

    /** Writes a Code 128 barcode of [content] to the PNG file [path]. */
    fun createBarcode(path: String, content: String) =
        write(Code128Writer().encode(content, BarcodeFormat.CODE_128, 300, 80, hints), path)

    private fun write(matrix: BitMatrix, path: String) {
        val file = File(path).absoluteFile
        file.parentFile?.mkdirs()
        MatrixToImageWriter.writeToPath(matrix, "PNG", file.toPath())
    }
}
