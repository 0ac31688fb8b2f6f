/*
 * Screen model for the financials screen that publishes notification events, writable only inside
 * this class and read through eventsFlow.
 */
package com.ralrovio.checkin.checkIn.financials

import cafe.adriel.voyager.core.model.ScreenModel
import com.ralrovio.checkin.model.NotificationType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class FinancialsScreenModel: ScreenModel {
    sealed class Events {
        data class Notification(val title: String, val message: String, val type: NotificationType = NotificationType.SUCCESS) : Events()
    }

    /**
     * With no replay, events emitted while nothing collects are dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()
}
