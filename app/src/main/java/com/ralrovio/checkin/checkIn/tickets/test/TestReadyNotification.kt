/*
 * Puts a success notification saying the test is ready onto the model's event flow at once, the
 * same event emitTestReadyAfterDelay sends after one second.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType

internal suspend inline fun TicketsDeviceTestScreenModel.emitTestReadyNotification() {
    eventsMutableFlow.emit(
        TicketsDeviceTestScreenModel.Events.Notification(
            title = MR.strings.test_ready.localized(),
            message = MR.strings.checkins_testing_test_ready.localized(),
            notificationType = NotificationType.SUCCESS
        )
    )
}
