/*
 * Turns a ticket's uuid into a QR code and stores it in the screen model's state.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.base.uiControls.generateQRCode
import kotlinx.coroutines.flow.update

suspend fun TicketsDeviceTestScreenModel.showQrCode(ticket: CheckInTicket) {
    val qrResource = generateQRCode(ticket.uuid)
    // A null result leaves the state, including any earlier QR code, unchanged.
    qrResource?.let {
        mutableState.update { state -> state.copy(qrCode = it) }
    }
}
