/*
 * Orders payment terminal readers by their defaultReader value, highest first.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.payment.PaymentTerminalReaderDB

import kotlin.comparisons.compareValues

class TerminalReadersComparator : Comparator<PaymentTerminalReaderDB> {

    override fun compare(o1: PaymentTerminalReaderDB, o2: PaymentTerminalReaderDB): Int {
        // Swapped arguments give descending order, and compareValues puts nulls last.
        return compareValues(o2.defaultReader, o1.defaultReader)
    }
}
