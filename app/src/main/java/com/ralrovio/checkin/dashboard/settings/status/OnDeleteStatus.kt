/*
 * Deletes a status on the server. On success, it removes the status from a copy of the local list
 * and selects the first status left. On failure, local state is unchanged and an error output is
 * emitted.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusResponse

internal suspend fun StatusSettingsComponentImpl.onDeleteStatus(id: Int) {
    when(val res = checkInRepository.deleteCheckInStatus(id)) {
        is DeleteCheckInStatusResponse.Success -> {
            // If the id is not in the local list, nothing is removed, but the first status is
            // still selected.
            val deletedCheckIn = data.statuses.firstOrNull { it.id == id }
            val statuses = ArrayList(data.statuses)
                .also { checkIn ->
                    deletedCheckIn?.let { checkIn.remove(it) }
                }
            data = data.copy(
                statuses = statuses,
                selectedStatusId = statuses[0].id
            )
            setSelectedStatus(statuses[0])

        }
        is DeleteCheckInStatusResponse.Error -> {
            output(
                StatusSettingsComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message =res.data?.message.orEmpty()
                )
            )
        }
    }
}
