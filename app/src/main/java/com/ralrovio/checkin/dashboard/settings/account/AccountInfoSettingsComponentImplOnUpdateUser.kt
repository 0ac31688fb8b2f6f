/*
 * Saves the edited user in a coroutine started by resumePauseLaunch, then reports success and
 * resets the form. If the user is invalid, only loading is cleared and nothing is saved or output.
 * If it is valid, the repository update runs before the success output is emitted.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.base.resumePauseLaunch

internal fun AccountInfoSettingsComponentImpl.updateUser() {
    resumePauseLaunch {
        if (isValidUser()) {
            userRepository.update(data.user)
        } else {
            data = data.copy(loading = false)
            return@resumePauseLaunch
        }
        // The phone code and number are joined with no separator. For example, "+1" and "5551234"
        // give "+15551234", which is compared with actualPhoneNumber to choose the message.
        val newPhoneNumber = "${data.user.phoneCode}${data.user.phoneNumber}"
        val outputMessage =
            if (data.actualPhoneNumber != newPhoneNumber) MR.strings.notifications_your_mobile_number_updated_successfully.localized()
            else MR.strings.notifications_your_account_information_updated_successfully.localized()
        output(
            AccountInfoSettingsComponent.Output.Success(
                MR.strings.store_updated.localized(),
                outputMessage,
                data.store,
            )
        )

        data = data.copy(
            loading = false,
            isSaving = false,
            phoneStatus = ErrorStatus.NONE,
            emailStatus = ErrorStatus.NONE,
            isVerifying = false,
            isSendingSms = false,
            isTestingSms = false,
            verifyPhoneNumberCode = VerifyPhoneNumberCode()
        )
    }
}
