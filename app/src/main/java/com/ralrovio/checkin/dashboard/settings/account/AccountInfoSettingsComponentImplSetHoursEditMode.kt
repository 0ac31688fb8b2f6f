/*
 * Launches getStoreHours through resumePauseLaunch, whatever value isEditMode has.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.ralrovio.checkin.base.resumePauseLaunch

internal fun AccountInfoSettingsComponentImpl.setHoursEditMode(isEditMode: Boolean) {
    resumePauseLaunch {
        getStoreHours()
    }
}
