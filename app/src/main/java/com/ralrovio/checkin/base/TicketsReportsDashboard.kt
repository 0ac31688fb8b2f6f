/*
 * Defines the tickets reports dashboard screen and the key for its notification host state.
 */
package com.ralrovio.checkin.base

import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.keyvalue.CompositionLocalKey

data object TicketsReportsDashboard: AdCentralScreen() {
    object Notification: CompositionLocalKey<NotificationHostState>
}
