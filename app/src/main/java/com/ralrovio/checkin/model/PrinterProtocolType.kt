/*
 * Printer protocols, looked up by display text such as "ESC/POS".
 */
package com.ralrovio.checkin.model

enum class PrinterProtocolType(val displayName: String) {
    ESC_POS("ESC/POS"),
    DOCUMENT("DOCUMENT");

    companion object {
        fun getValue(it: String) = entries.first { x -> x.displayName == it }
    }
}
