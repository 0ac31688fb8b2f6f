/*
 * Runs a phone-number verification step in a password flow, with all screen state held in one
 * observable State value. On creation it stores the phone details and asks the user repository to
 * send a code. It then tracks code entry, the countdown text and resends. Verifying joins the six
 * digits, looks up the user by code and phone, and emits Success, CodeNotExist, Error or Cancel
 * through output.
 */
package com.ralrovio.checkin.login.views

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.backhandler.BackHandler
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.statekeeper.StateKeeper
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneResult

internal class VerifyPasswordPhoneComponentImpl(
    countryCode: String,
    phoneNumber: String,
    context: ComponentContext,
    dependencies: VerifyPasswordPhoneComponent.Dependencies,
) : VerifyPasswordPhoneComponent, ComponentContext by context,
    VerifyPasswordPhoneComponent.Dependencies by dependencies {

    private val state = MutableValue(VerifyPasswordPhoneComponent.State())
    /**
     * Each write replaces the whole State in the MutableValue, so every copy-based update must
     * read the latest value first.
     */
    private var data: VerifyPasswordPhoneComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model = object : VerifyPasswordPhoneComponent.Model {
        override val state: Value<VerifyPasswordPhoneComponent.State>
            get() = this@VerifyPasswordPhoneComponentImpl.state

        override fun onCodeChange(code: VerifyPhoneNumberCode) {
            data = data.copy(code = code)
            validateCode()
        }

        override fun onVerifyCode() {
            // The digits are joined in order, so "1".."6" gives "123456". An empty digit just
            // drops out, because no length check is made here.
            val codeString = data.code.digit1 + data.code.digit2 + data.code.digit3 +
                    data.code.digit4 + data.code.digit5 + data.code.digit6
            resumePauseLaunch {
                val user = userRepository.userByCodeAndPhone(
                    codeString,
                    data.countryCode,
                    data.phoneNumberIncomplete
                )
                // A null user means no match and emits CodeNotExist. Success carries the code and
                // the full number, built as the country code followed by the local part with no
                // "+".
                if (user != null) {
                    output(
                        VerifyPasswordPhoneComponent.Output.Success(
                            UserEntity(
                                id = user.id,
                                firstName = user.firstName,
                                lastName = user.lastName,
                                email = user.email
                            ),
                            codeString,
                            data.countryCode + data.phoneNumberIncomplete
                        )
                    )
                } else {
                    output(
                        VerifyPasswordPhoneComponent.Output.CodeNotExist
                    )
                }
            }
        }
        
        override fun onCancel() {
            output(VerifyPasswordPhoneComponent.Output.Cancel)
        }

        // The view supplies the countdown text, and this only stores it for rendering.
        override fun onCountDownChange(minutes: String, seconds: String) {
            data = data.copy(minutes = minutes, seconds = seconds)
        }

        override fun onResendCode() {
            sendCode()
        }

        // When the code expires the countdown is hidden, but the entered digits stay.
        override fun onTimeout() {
            data = data.copy(showCountDown = false)
        }
    }

    private fun sendCode() {
        resumePauseLaunch {
            // Clearing digits, countdown and allowContinue before the request stops a resend from
            // leaving stale input that could still be verified.
            data = data.copy(
                code = VerifyPhoneNumberCode(),
                minutes = "", 
                seconds = "",
                showCountDown = false,
                allowContinue = false
            )
            when (val result =
                userRepository.triggerPasswordPhoneCode(data.countryCode, data.phoneNumberIncomplete)
            ) {
                is UserTriggerPasswordPhoneResult.Success -> {
                    // Integer division truncates to whole minutes, so 150000 ms gives 2 and 59000
                    // ms gives 0.
                    val codeExpiresMillis = result.codeExpiresInMillis
                    data = data.copy(
                        expirationTime = (codeExpiresMillis / 60000).toInt(),
                        showCountDown = true
                    )
                }

                is UserTriggerPasswordPhoneResult.Error -> {
                    // Pairs a localized generic message with the server's message, or an empty
                    // string when the error has no data.
                    output(
                        VerifyPasswordPhoneComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            result.data?.message ?: ""
                        )
                    )
                }
            }
        }
    }

    private fun validateCode() {
        // allowContinue is recomputed on every code change and is true only when all six digits
        // are non-empty.
        if (
            data.code.digit1.isNotEmpty()
            && data.code.digit2.isNotEmpty()
            && data.code.digit3.isNotEmpty()
            && data.code.digit4.isNotEmpty()
            && data.code.digit5.isNotEmpty()
            && data.code.digit6.isNotEmpty()
        ) {
            data = data.copy(allowContinue = true)
        } else {
            data = data.copy(allowContinue = false)
        }
    }

    init {
        // Must run before sendCode, which reads countryCode and phoneNumberIncomplete from the
        // state. For example, "34" and "600" give the display number "+34600".
        data = data.copy(
            phoneNumber = "+$countryCode$phoneNumber",
            countryCode = countryCode,
            phoneNumberIncomplete = phoneNumber
        )
        sendCode()
    }

}
