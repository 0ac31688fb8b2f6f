/*
 * Asks the repository whether a status id may be deleted.
 */
package com.ralrovio.checkin.dashboard.settings.status

internal suspend fun StatusSettingsComponentImpl.allowDeleteStatus(statusId: Int) :  Boolean {
    return checkInRepository.allowDeleteCheckInStatus(statusId)
}
