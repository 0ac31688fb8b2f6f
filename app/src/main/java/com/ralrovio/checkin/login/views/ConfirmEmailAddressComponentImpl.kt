/*
 * Implements the email confirmation screen by keeping State in a MutableValue that the model
 * exposes read-only. On creation it loads the user, stores their email and then sends a
 * verification link, and a resend goes through the same sendLink path. Repository and client
 * exceptions during that first load, and error results from triggering the email, become
 * Output.Error values passed to the host's output callback.
 */
package com.ralrovio.checkin.login.views

import com.adcentral.client.AdCentralClientException
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ServiceException
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyEmailResult

internal class ConfirmEmailAddressComponentImpl(
    context: ComponentContext,
    dependencies: ConfirmEmailAddressComponent.Dependencies
) : ConfirmEmailAddressComponent, ComponentContext by context, ConfirmEmailAddressComponent.Dependencies by dependencies {

    private val state = MutableValue(ConfirmEmailAddressComponent.State())
    /**
     * Every update replaces the whole State through copy, so observers of state see each change.
     */
    private var data
        get() = state.value
        set(value) {
            state.value = value
        }

    init {
        resumePauseLaunch {
            try {
                // sendLink runs only after the email is stored, so a failed user lookup sends no
                // link.
                userRepository.get().let { user ->
                    data = data.copy(userEmail = user.email)
                    sendLink()
                }
            } catch (e: ServiceException) {
                logger.w(e)
                output.invoke(ConfirmEmailAddressComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    MR.strings.something_went_wrong_oops.localized()
                ))
            } catch (e: AdCentralClientException) {
                logger.w(e)
                output.invoke(ConfirmEmailAddressComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    MR.strings.something_went_wrong_oops.localized()
                ))
            }
        }
    }

    override val model = object : ConfirmEmailAddressComponent.Model {
        override val state: Value<ConfirmEmailAddressComponent.State> = this@ConfirmEmailAddressComponentImpl.state

        override fun onReturnLogin() {
            output.invoke(ConfirmEmailAddressComponent.Output.Login)
        }

        override fun onResendLink() {
            sendLink()
        }

        override fun onCountDownChange(minutes: String, seconds: String) {
            data = data.copy(minutes = minutes, seconds = seconds)
        }

    }

    private fun sendLink() {
        resumePauseLaunch {
            // Clears the previous countdown before the request, so a resend never shows an old
            // time while it is pending.
            data = data.copy(minutes = "", seconds = "", showCountDown = false)

            when (val result = userRepository.triggerEmailVerification()) {
                is UserTriggerVerifyEmailResult.Success -> {
                    // Milliseconds become whole minutes through integer division, dropping the
                    // remainder: 300000 ms gives 5 and 90000 ms gives 1.
                    data = data.copy(expirationTime = (result.codeExpiresInMillis / 60000).toInt(), showCountDown = true)
                }
                is UserTriggerVerifyEmailResult.Error -> {
                    // When the error carries no data, the message falls back to an empty string.
                    output.invoke(ConfirmEmailAddressComponent.Output.Error(MR.strings.unexpected_error.localized(), result.data?.message ?: ""))
                }
            }
        }
    }
}
