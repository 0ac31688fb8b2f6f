/*
 * Sorts paper sizes by displayName in descending order.
 */
package com.ralrovio.checkin.dashboard.settings.printing

import com.ralrovio.checkin.model.PrinterPaperSize

class PrinterPaperSizeDisplayNameComparator : Comparator<PrinterPaperSize> {

    override fun compare(a: PrinterPaperSize, b: PrinterPaperSize): Int {
        // Passing b before a reverses the natural string order.
        return compareValues(b.displayName, a.displayName)
    }
}
