/*
 * Lists the supported paper sizes, each tied to one printer category through its type. Lookup is
 * by human-readable text rather than enum name.
 */
package com.ralrovio.checkin.model

enum class PrinterPaperSize(val displayName: String, val type: PrinterType) {
    LABEL_59MM("2-5/16\" x 4\" 59mm x 102mm", PrinterType.LABEL),
    LABEL_29MM("1-1/8\" x 3-1/2\" 28mm x 89mm", PrinterType.LABEL),
    LABEL_19MM("3/4\" x 2-1/2\" 19mm x 64mm", PrinterType.LABEL),
    PDF_A4("A4 (8.3 x 11.7 inches)", PrinterType.PDF),
    PDF_LETTER("Letter (8.5 x 11 inches)", PrinterType.PDF),
    TICKETS_58MM("2 1/4 in (58mm)", PrinterType.TICKET),
    TICKETS_80MM("3 1/8 in (80mm)", PrinterType.TICKET);

    companion object {
        /**
         * Matches displayName exactly. For example, "A4 (8.3 x 11.7 inches)" gives PDF_A4. The
         * call throws NoSuchElementException when no entry matches.
         */
        fun getValue(it: String) = entries.first { x -> x.displayName == it }
        /**
         * These filters keep declaration order, so getTicketValues returns TICKETS_58MM and then
         * TICKETS_80MM.
         */
        fun getLabelValues() = entries.filter { x -> x.type == PrinterType.LABEL }
        fun getPdfValues() = entries.filter { x -> x.type == PrinterType.PDF }
        fun getTicketValues() = entries.filter { x -> x.type == PrinterType.TICKET }
    }
}
