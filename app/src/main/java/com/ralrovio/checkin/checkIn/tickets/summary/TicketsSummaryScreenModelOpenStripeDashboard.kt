/*
 * Opens the Stripe dashboard page for the state's stripeAccountId in the desktop browser, from
 * within the screen model's scope.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import kotlinx.coroutines.launch
import cafe.adriel.voyager.core.model.screenModelScope
import java.awt.Desktop
import java.net.URI

internal fun TicketsSummaryScreenModel.openStripeDashboard() {
    val state = state.value
    screenModelScope.launch {
        Desktop.getDesktop().browse(URI("https://dashboard.stripe.com/${state.stripeAccountId}"))
    }
}
