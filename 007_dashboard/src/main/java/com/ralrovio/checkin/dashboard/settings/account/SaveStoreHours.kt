package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.organization.StoreHoursResult

suspend fun AccountInfoSettingsComponentImpl.saveStoreHours(model: Model) {

    // Sends the hours held in data; model is used only to leave edit mode.
    when(val res = organizationRepository.createStoreHours(data.store.id, data.storeHours)) {
        is StoreHoursResult.Error -> {
            // Falls back to an empty errorMessage when the error has no data or message.
            output(AccountInfoSettingsComponent.Output.Error(
                message = MR.strings.unexpected_error.localized(), errorMessage = res.data?.message ?: ""
            ))
        }

        is StoreHoursResult.Success -> {
            output(
                AccountInfoSettingsComponent.Output.Success(
                    MR.strings.store_updated.localized(),
                    MR.strings.store_information_updated.localized(),
                    data = data.store
                )
            )
            // Only reached on success, so edit mode stays on after an error.
            model.setHoursEditMode(false)
        }
    }
}
