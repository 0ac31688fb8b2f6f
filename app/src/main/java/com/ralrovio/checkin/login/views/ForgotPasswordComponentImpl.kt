/*
 * Drives the forgot-password screen: phone inputs pass through the model's setters into one
 * observable state, and sending the code asks the user repository whether the number exists, then
 * reports the outcome through the output callback. Each setter writes its field and then
 * recomputes allowContinue, so the flag always matches the latest pair of values. State is read
 * and written only through the data property, which wraps the MutableValue that the model exposes.
 */
package com.ralrovio.checkin.login.views

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch

internal class ForgotPasswordComponentImpl(
    context: ComponentContext,
    dependencies: ForgotPasswordComponent.Dependencies
) : ForgotPasswordComponent, ComponentContext by context, ForgotPasswordComponent.Dependencies by dependencies {

    private val state = MutableValue(
        ForgotPasswordComponent.State()
    )

    override val model: ForgotPasswordComponent.Model = object : ForgotPasswordComponent.Model {
        // Exposes the same MutableValue as a read-only Value, so observers see every write made
        // through data.
        override val state: Value<ForgotPasswordComponent.State> = this@ForgotPasswordComponentImpl.state

        override fun onLogin() {
            output(ForgotPasswordComponent.Output.Login)
        }

        override fun onSetCountryCode(countryCode: String) {
            data = data.copy(countryCode = countryCode)
            allowContinue()
        }

        override fun onSetPhoneNumber(phoneNumber: String) {
            data = data.copy(phoneNumber = phoneNumber)
            allowContinue()
        }

        override fun onSendCode() {
            resumePauseLaunch {
                val countryCode = data.countryCode
                val phoneNumber = data.phoneNumber
                val user = userRepository.phoneNumberExists(countryCode, phoneNumber)
                // A null result from the lookup lands in the error branch, the same as a missing
                // exists flag.
                when (user?.exists) {
                    // These fields are read before the lookup starts, so Success carries the
                    // values that were sent.
                    true -> output(ForgotPasswordComponent.Output.Success(countryCode, phoneNumber))
                    false -> output(ForgotPasswordComponent.Output.NoAccountWithNumber)
                    null -> output(
                        ForgotPasswordComponent.Output.Error(
                        MR.strings.unexpected_error.localized(),
                        MR.strings.something_went_wrong_oops.localized()
                    ))
                }
            }
        }
    }

    private var data: ForgotPasswordComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    private fun allowContinue() {
        // Both fields must be filled and the phone number must be 7 to 15 characters long
        val allow = data.countryCode.isNotEmpty() &&
                data.phoneNumber.isNotEmpty() &&
                data.phoneNumber.length in 7..15
        // For example, a country code that is set plus the phone number "5551234" (7 characters)
        // gives true, while "555123" (6 characters) gives false; copy leaves the typed fields
        // unchanged.
        data = data.copy(allowContinue = allow)
    }
}
