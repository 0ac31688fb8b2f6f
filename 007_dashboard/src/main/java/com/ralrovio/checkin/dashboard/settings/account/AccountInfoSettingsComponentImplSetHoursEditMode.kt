package com.ralrovio.checkin.dashboard.settings.account

import kotlinx.coroutines.launch

private fun AccountInfoSettingsComponentImpl.setHoursEditMode(isEditMode: Boolean) {
    // Store hours are reloaded in a coroutine launched on this component.
    launch {
        getStoreHours()
    }
}
