/*
 * Moves check-ins from one status to another on the server, then reloads the statuses, selects the
 * first and reports success. A false result only emits an error output.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.ralrovio.checkin.diagnostic.verifiedId
import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.CheckInReplaceStatus

internal suspend fun StatusSettingsComponentImpl.onReplaceCheckInStatus(oldStatusId: Int, newStatusId: Int) {
    val request = CheckInReplaceStatus(data.store.verifiedId(), oldStatusId, newStatusId)
    val result = checkInRepository.replaceCheckInStatus(request)
    if(result) {
        // Must run first, because the following lines read the first status from the reloaded
        // list.
        getStatuses(data.store.verifiedId(), statusId = 0)
        data = data.copy(
            selectedStatusId = data.statuses[0].id
        )
        setSelectedStatus(data.statuses[0])
        output(
            StatusSettingsComponent.Output.Success(
                title = MR.strings.checkin_reassigned.localized(),
                message = MR.strings.checkin_reassign_success.localized()
            )
        )
    } else {
        // The message is a fixed localized string because the repository returns only a Boolean.
        output(
            StatusSettingsComponent.Output.Error(
                title = MR.strings.unexpected_error.localized(),
                message =MR.strings.replace_status_failed.localized()
            )
        )
    }
}
