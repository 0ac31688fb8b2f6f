/*
 * Drives a six-digit phone verification screen: it requests a code on creation, tracks the entered
 * digits and countdown, and submits the code. All UI state lives in one observable State value,
 * which every method replaces through copy so observers see each change. The source chosen at
 * construction picks which repository is used, the user repository for VERIFICATION or the auth
 * repository for AUTH, both when requesting and when checking a code. Each outcome is reported to
 * the caller through output.
 */
package com.ralrovio.checkin.login.views

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.login.VerificationCodeSource
import com.ralrovio.checkin.server.model.user.PhoneAuthResult
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyPhoneResult
import com.ralrovio.checkin.server.model.user.VerifyPhoneResult

internal class VerifyPhoneNumberComponentImpl(
    countryCode: String,
    phoneNumber: String,
    source: VerificationCodeSource,
    context: ComponentContext,
    dependencies: VerifyPhoneNumberComponent.Dependencies
) : VerifyPhoneNumberComponent,
    ComponentContext by context,
    VerifyPhoneNumberComponent.Dependencies by dependencies {

    /**
     * The only mutable UI state; the model exposes it read-only as Value.
     */
    private val state: MutableValue<VerifyPhoneNumberComponent.State> = MutableValue(VerifyPhoneNumberComponent.State())
    /**
     * Reading and writing go straight through to state.value, so each assignment publishes a new
     * State at once.
     */
    private var data: VerifyPhoneNumberComponent.State
        get() = state.value
        set(value) { state.value = value }

    init {
        // This runs before sendCode because sendCode reads source, countryCode and phoneNumber
        // from the state.
        data = data.copy(source = source, countryCode = countryCode, phoneNumber = phoneNumber)
        sendCode()
    }

    override val model: VerifyPhoneNumberComponent.Model = object : VerifyPhoneNumberComponent.Model {
        override val state: Value<VerifyPhoneNumberComponent.State> = this@VerifyPhoneNumberComponentImpl.state
        override fun onCodeChange(code: VerifyPhoneNumberCode) {
            // Every digit change is stored and then revalidated, so allowContinue always matches
            // the current code.
            data = data.copy(code = code)
            isValidCode()
        }

        override fun onVerifyCode() {
            // Loading is set before the launch so the UI reacts right away, and every result
            // branch below clears it before emitting output.
            data = data.copy(loading = true)
            resumePauseLaunch {
                // The six digit strings are joined in order, so digits "1","2","3","4","5","6"
                // give "123456".
                val code = data.code.digit1 + data.code.digit2 + data.code.digit3 +
                        data.code.digit4 + data.code.digit5 + data.code.digit6
                when(data.source) {
                    VerificationCodeSource.VERIFICATION -> {
                        when(val result = userRepository.phoneVerification(code)) {
                            is VerifyPhoneResult.Success -> {
                                data = data.copy(loading = false)
                                output(VerifyPhoneNumberComponent.Output.Success)
                            }

                            is VerifyPhoneResult.Error -> {
                                // The message falls back to an empty string when the error carries
                                // no data.
                                data = data.copy(loading = false)
                                output(
                                    VerifyPhoneNumberComponent.Output.Error(
                                        title = MR.strings.unexpected_error.localized(),
                                        message = result.data?.message ?: ""
                                    )
                                )
                            }
                        }
                    }
                    VerificationCodeSource.AUTH -> {
                        when(
                            val result = authRepository.phoneAuth(
                                // this value never be null here
                                data.countryCode,
                                data.phoneNumber,
                                code
                            )
                        ) {
                            is PhoneAuthResult.Success -> {
                                data = data.copy(loading = false)
                                // On success the AUTH path hands the server's custom token to the
                                // caller, while VERIFICATION only reports Success.
                                output(VerifyPhoneNumberComponent.Output.Auth(result.customToken))
                            }

                            is PhoneAuthResult.Error -> {
                                data = data.copy(loading = false)
                                output(
                                    VerifyPhoneNumberComponent.Output.Error(
                                        title = MR.strings.unexpected_error.localized(),
                                        message = result.data?.message ?: ""
                                    )
                                )
                            }
                        }
                    }
                }

            }
        }

        override fun onCancel() {
            output(VerifyPhoneNumberComponent.Output.Cancel)
        }

        // The minutes and seconds are stored exactly as the caller formats them, with no parsing.
        override fun onCountDownChange(minutes: String, seconds: String) {
            data = data.copy(
                minutes = minutes,
                seconds = seconds
            )
        }

        override fun onResendCode() {
            // Resending runs the same reset-and-request path as the initial send, clearing any
            // digits already typed.
            sendCode()
            output(VerifyPhoneNumberComponent.Output.ResendCode)
        }

        override fun onTimeout() {
            // Only the countdown flag changes; the entered code and allowContinue stay as they
            // are.
            data = data.copy(showCountDown = false)
        }
    }

    private fun sendCode() {
        resumePauseLaunch {
            // The reset clears the digits, countdown text and continue flag before the request, so
            // stale values never show alongside a new code.
            data = data.copy(
                code = VerifyPhoneNumberCode(),
                minutes = "",
                seconds = "",
                showCountDown = false,
                allowContinue = false,
            )
            val result = when(data.source) {
                VerificationCodeSource.VERIFICATION -> userRepository.triggerPhoneVerification()
                VerificationCodeSource.AUTH -> authRepository.triggerPhoneAuth(
                    // this value never be null here
                    data.countryCode,
                    data.phoneNumber,
                )
            }
            // Both sources' results are matched as UserTriggerVerifyPhoneResult. Because the
            // minute count uses integer division, 300000 ms gives 5 and 90000 ms gives 1.
            when(result) {
                is UserTriggerVerifyPhoneResult.Success -> {
                    // The countdown starts from the expiry the server reports, in whole minutes.
                    data = data.copy(expirationTime = (result.codeExpiresInMillis / 60000).toInt(), showCountDown = true)
                }
                is UserTriggerVerifyPhoneResult.Error -> {
                    // On error showCountDown stays false from the reset above, and the message is
                    // empty when the result carries no data.
                    output(
                        VerifyPhoneNumberComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = result.data?.message ?: ""
                        )
                    )
                }
            }
        }
    }

    private fun isValidCode() {
        // All six digits must be non-empty; if any one is empty, for example digit6 is "",
        // allowContinue becomes false.
        data = if(data.code.digit1.isNotEmpty()
            && data.code.digit2.isNotEmpty()
            && data.code.digit3.isNotEmpty()
            && data.code.digit4.isNotEmpty()
            && data.code.digit5.isNotEmpty()
            && data.code.digit6.isNotEmpty()) {
            data.copy(allowContinue = true)
        } else {
            data.copy(allowContinue = false)
        }
    }
}
