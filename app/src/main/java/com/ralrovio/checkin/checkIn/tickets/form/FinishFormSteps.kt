/*
 * Finishes a saved check-in: prints its label and device identifier, then may trigger check-in
 * notifications.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInCreation
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun TicketsCheckinManualTestFormScreenModel.finishFormSteps(
    checkin: CheckIn,
    result: CheckInCreation
) {
    onPrintCheckinLabel(checkin)

    // The identifier print is shielded from cancellation, and any throwable is only printed, so a
    // failed print does not abort this function.
    withContext(NonCancellable) {
        try {
            onPrintDeviceIdentifier()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // Notifies only when creation succeeded and the state's check-in id is zero or negative.
    if (result.creationSuccess && state.value.checkIn.id <= 0) {
        checkinsRepository.triggerCheckinNotifications(result.checkInId!!, state.value.checkIn.status)
    }
}

internal suspend fun notifyCheckInCreated(
    model: TicketsCheckinManualTestFormScreenModel,
    checkin: CheckIn,
    result: CheckInCreation
) = model.finishFormSteps(checkin, result)
