/*
 * Generates a QR code from a check-in ticket's uuid and writes it into the form screen model's
 * mutable state.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.base.uiControls.generateQRCode
import kotlinx.coroutines.flow.update

internal class TicketQrCodeLoader(
    private val ticket: CheckInTicket,
    private val model: TicketsCheckinManualTestFormScreenModel
) {

    fun load() {
        // When generateQRCode returns null, the state is left unchanged and keeps its previous
        // qrCode.
        generateQRCode(ticket.uuid)?.let { qrCode ->
            model.mutableState.update {
                // update applies this copy atomically to the current state, so other fields stay
                // unchanged.
                it.copy(qrCode = qrCode)
            }
        }
    }

}

/**
 * Creates a new loader on every call, so nothing is cached and the QR code is regenerated each
 * time.
 */
internal fun loadTicketDetails(ticket: CheckInTicket, model: TicketsCheckinManualTestFormScreenModel) =
    TicketQrCodeLoader(ticket, model).load()
