/*
 * Printer categories; PrinterPaperSize entries use only the three non-NONE values.
 */
package com.ralrovio.checkin.model

enum class PrinterType {
    NONE,
    LABEL,
    PDF,
    TICKET
}
