/*
 * Creates a status on the server with a localized default name and a chosen color, then appends it
 * to the local list and selects it. On failure, local state stays unchanged and an error output is
 * emitted.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.ralrovio.checkin.diagnostic.verifiedId
import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.CheckInStatusResult
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusRequest

internal suspend fun StatusSettingsComponentImpl.onCreateStatus() {
    val createCheckInStatus = CreateCheckInStatusRequest(
        storeId = data.store.verifiedId(),
        name = MR.strings.settings_status_item_new.localized(),
        color = chooseStatusColor()
    )
    when(val res = checkInRepository.createCheckInStatus(createCheckInStatus)) {
        is CheckInStatusResult.Success -> {
            // The list is copied, so data receives a new list instead of having its current one
            // changed.
            val statuses = ArrayList(data.statuses)
                .also { it.add(res.checkInStatus) }
            // The new status's id becomes the selected id in the same copy.
            data = data.copy(
                statuses = statuses,
                selectedStatusId = res.checkInStatus.id
            )
            setSelectedStatus(res.checkInStatus)
        }
        is CheckInStatusResult.Error -> {
            // A missing error body gives an empty message.
            output(
                StatusSettingsComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message =res.data?.message.orEmpty()
                )
            )
        }
    }
}
