/*
 * Callable wrapper that passes the selected payment terminal reader record unchanged to the
 * model's handleTerminalReader.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.payment.PaymentTerminalReaderDB

class TicketDetailTerminalReader(private val receiver: TicketsSummaryScreenModel) : (PaymentTerminalReaderDB) -> Unit {

    override fun invoke(selectedTerminalReader: PaymentTerminalReaderDB) =
        receiver.handleTerminalReader(selectedTerminalReader)

}
