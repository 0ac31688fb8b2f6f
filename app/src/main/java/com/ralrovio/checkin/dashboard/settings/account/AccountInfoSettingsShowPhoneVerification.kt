/*
 * Checks whether the user's phone number is already registered before starting verification. It
 * emits an error output when the check fails or finds the number taken, and otherwise opens
 * verification and requests a code.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.localization.MR

internal suspend fun AccountInfoSettingsComponentImpl.showPhoneVerification() {
    val phoneAvailable =
        userRepository.userPhoneNumberRegistered(data.user.phoneCode, data.user.phoneNumber)

    if (phoneAvailable == null) {
        output(
            AccountInfoSettingsComponent.Output.Error(
                title = MR.strings.unexpected_error.localized(),
                message = MR.strings.unable_check_number.localized(),
            ),
        )
    } else if (phoneAvailable) {
        output(
            AccountInfoSettingsComponent.Output.Error(
                title = MR.strings.phone_number_linked.localized(),
                message = MR.strings.phone_number_another_account_link.localized(),
            ),
        )
        data = data.copy(isValidatingNumber = true)
    } else {
        data = data.copy(showPhoneVerification = true)
        requestVerificationCode()
    }
}
