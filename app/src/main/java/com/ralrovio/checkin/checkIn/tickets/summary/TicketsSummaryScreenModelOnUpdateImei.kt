/*
 * Changes the IMEI or device id stored on a check-in's last test, then updates local state and
 * logs the change. onUpdateImeiAction runs in the screen model's coroutine scope. It saves the
 * value through deviceRepository and reads the old identifier from the passed check-in. It then
 * swaps the new value into the matching check-in in state, adds a serial-number activity feed
 * entry and fetches the feed again. Any Exception along the way ends in an error notification
 * event.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import cafe.adriel.voyager.core.model.screenModelScope
import kotlinx.datetime.Clock
import java.util.Locale

internal fun onUpdateImeiAction(testId: Int?, type: DeviceTestTypes?, model: TicketsSummaryScreenModel, imei: String, checkin: CheckIn) = with(model) {
    screenModelScope.launch {
        try {
            // The throw lands in the catch below, so no repository call runs and the user only
            // sees the generic error.
            if (testId == null || type == null ) throw IllegalStateException("onUpdateImei error testId:$testId type:$type")
            deviceRepository.updateDeviceImei(testId = testId, imei = imei, testType = type)

            // This reads from the passed checkin, not from state, so it still holds the value from
            // before the update. It is empty when there are no tests or no identifier, and
            // upper-cased, so "ab12" becomes "AB12". The new imei is stored as given.
            val lastTestId = checkin.tests.lastOrNull()
            val oldImei = lastTestId?.let { test ->
                when (test) {
                    is DeviceTest.Android -> test.deviceBasicInfo.imei ?: ""
                    is DeviceTest.IOS -> test.deviceBasicInfo.imei ?: ""
                    is DeviceTest.Manual -> test.deviceId ?: ""
                }
            }?.uppercase(Locale.ROOT) ?: ""

            // Only the check-in with the same id changes, and within it only the last test.
            val newCheckins = state.value.checkins.map {
                if (it.id == checkin.id) {
                    val lastTestId = it.tests.lastOrNull()
                    it.copy(
                        tests = it.tests.map { test ->
                            if (lastTestId != null && test.id == lastTestId.id) {
                                // Manual tests keep their identifier in deviceId, so the new imei
                                // goes there.
                                when (test) {
                                    is DeviceTest.Android -> test.copy(deviceBasicInfo = test.deviceBasicInfo.copy(imei = imei))
                                    is DeviceTest.IOS -> test.copy(deviceBasicInfo = test.deviceBasicInfo.copy(imei = imei))
                                    is DeviceTest.Manual -> test.copy(deviceId = imei)
                                }
                            } else {
                                test
                            }
                        }
                    )
                } else {
                    it
                }
            }
            // Both ticket.checkins and checkins get the same list, so the two stay in step.
            mutableState.update {

                it.copy(
                    ticket = it.ticket.copy(checkins = newCheckins),
                    checkins = newCheckins
                )
            }

            //Add FeedImei
            val userId = state.value.user.id
            val storeId = state.value.store.id
            val ticketId = state.value.ticket.id
            val now = Clock.System.now()

            // isDeviceSerialNumber is true only for ANDROID and IOS types.
            checkinsRepository.createTicketActivityFeed(
                TicketActivityFeed.SerialNumber(
                    id = 0,
                    storeId = storeId,
                    ticketId = ticketId,
                    date = now,
                    userId = userId,
                    checkin = checkin,
                    isDeviceSerialNumber = type == DeviceTestTypes.ANDROID || type == DeviceTestTypes.IOS,
                    deviceImeiNumberOld = oldImei,
                    deviceImeiNumberEnd = imei,
                )
            )
            fetchActivityFeed(0)
        } catch (e: Exception) {
            val notification = MR.strings.notifications_unexpected_error_occurred.localized()
            eventsMutableFlow.emit(TicketsSummaryScreenModel.Events.Notification(notification, message =  "", type = NotificationType.ERROR))
        }
    }
}
