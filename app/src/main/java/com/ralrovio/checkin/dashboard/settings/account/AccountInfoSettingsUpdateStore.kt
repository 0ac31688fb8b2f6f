/*
 * Saves the edited store form through the repository and, on success, applies its language, swaps
 * in the returned store and leaves edit mode, then emits a success or error output.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.localization.MR

internal suspend fun AccountInfoSettingsComponentImpl.updateStore(setLanguage: (String) -> Unit) {
    val st = organizationRepository.updateStore(data.storeForm)
    // A null result means the update failed, and data is left unchanged, so the form keeps its
    // edits and stays in edit mode.
    if (st != null) {
        setLanguage(data.storeForm.language)
        data =
            data.copy(
                loading = false,
                isEditingStore = false,
                store = st,
                storeFormChanged = false,
            )
        output(
            AccountInfoSettingsComponent.Output.Success(
                title = MR.strings.store_updated.localized(),
                response = MR.strings.store_information_updated.localized(),
                store = st,
            ),
        )
    } else {
        output(
            AccountInfoSettingsComponent.Output.Error(
                title = MR.strings.unexpected_error.localized(),
                message = MR.strings.unable_update_store.localized(),
            ),
        )
    }
}
