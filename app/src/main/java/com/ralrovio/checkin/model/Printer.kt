/*
 * Describes one printer's settings and turns a list of printers into a JSON array string and back.
 */
package com.ralrovio.checkin.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class Printer(
    val id: String,
    val type: PrinterType,
    val name: String,
    val manufacturer: String = "",
    val alias: String,
    val printNumber: Int,
    val default: Boolean,
    val paperSize: PrinterPaperSize? = null,
    val printAfterCheckIn: Boolean? = null,
    val includePassword: Boolean? = null,
    val includeIssues: Boolean? = null,
    val printDeviceIdentifier: Boolean? = null,
    val pdfSupport: Boolean? = null
) {
    companion object {
        /**
         * The default Json configuration omits properties still at their defaults and rejects
         * unknown keys.
         */
        private val JSON = Json

        fun serialize(data: List<Printer>): String {
            return JSON.encodeToString(data)
        }

        /**
         * Absent optional fields take their defaults; malformed JSON, unknown keys or missing
         * required fields throw SerializationException.
         */
        fun deserialize(json: String): List<Printer> {
            return JSON.decodeFromString(json)
        }
    }
}
