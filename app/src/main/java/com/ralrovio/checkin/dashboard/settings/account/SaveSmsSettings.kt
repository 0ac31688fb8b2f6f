package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.settings.TwilioSetting

suspend fun AccountInfoSettingsComponentImpl.saveSmsSettings(sms: TwilioSetting) {
    val storeForm = data.storeForm.copy(
        twilioAccountId = sms.twilioAccountId,
        twilioAuthToken = sms.twilioAuthToken,
        twilioServiceId = sms.twilioAccountService,
    )
    // A null result leaves local data unchanged and sends no output, not even an error.
    val result = organizationRepository.updateStore(storeForm)
    if (result != null) {
        // Keep the sent form and the returned store together for later saves; the screen shows the store's verified flag.
        data = data.copy(storeForm = storeForm, store = result, twilioAccountVerified = result.twilioAccountVerified)
        output(
            AccountInfoSettingsComponent.Output.Success(
                MR.strings.store_updated.localized(),
                MR.strings.store_information_updated.localized(),
                result
            )
        )
    }
}
