/*
 * Waits one second, then puts a success notification saying the test is ready onto the screen
 * model's event flow, where whatever collects those events can show it.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay

internal suspend inline fun TicketsDeviceTestScreenModel.emitTestReadyAfterDelay() {
    delay(1.seconds)
    eventsMutableFlow.emit(
        TicketsDeviceTestScreenModel.Events.Notification(
            title = MR.strings.test_ready.localized(),
            message = MR.strings.checkins_testing_test_ready.localized(),
            notificationType = NotificationType.SUCCESS
        )
    )
}
