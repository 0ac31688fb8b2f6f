/*
 * Sends the edited store hours for the current store and reports the result as an error output or
 * a success output.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.organization.StoreHoursResult

suspend fun AccountInfoSettingsComponentImpl.saveStoreHours(model: AccountInfoSettingsComponent.Model) {

    // The hours come from data, not from the model, which only leaves edit mode.
    when(val res = organizationRepository.createStoreHours(data.store.id, data.storeHours)) {
        is StoreHoursResult.Error -> {
            // A missing error body gives an empty message.
            output(AccountInfoSettingsComponent.Output.Error(
                title = MR.strings.unexpected_error.localized(), message = res.data?.message ?: ""
            ))
        }

        is StoreHoursResult.Success -> {
            output(
                AccountInfoSettingsComponent.Output.Success(
                    MR.strings.store_updated.localized(),
                    MR.strings.store_information_updated.localized(),
                    store = data.store
                )
            )
            // Edit mode is only left on success, so a failed save keeps the hours editable.
            model.setHoursEditMode(false)
        }
    }
}
