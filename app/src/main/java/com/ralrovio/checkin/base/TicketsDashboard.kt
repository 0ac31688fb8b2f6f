/*
 * Defines the tickets dashboard screen, its notification host key, and a summary screen for one
 * ticket UUID.
 */
package com.ralrovio.checkin.base

import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.keyvalue.CompositionLocalKey

data object TicketsDashboard : AdCentralScreen() {
    object Notification: CompositionLocalKey<NotificationHostState>
    class Summary(val ticketUuid: String): AdCentralScreen()
}
