/*
 * Holds the state of a password-reset screen, updates it from the view's validation and edit
 * events, and decides whether the new password can be sent. Every change goes through the data
 * property, so each copy() is pushed to observers of model.state. After each event,
 * passwordIsValid recomputes allowContinue. onResetPassword checks dataIsValid first; if it
 * passes, it calls userRepository inside resumePauseLaunch and reports Success or a localized
 * Error through output.
 */
package com.ralrovio.checkin.login.views

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.user.UserEntity

internal class ResetPasswordComponentImpl(
    user: UserEntity,
    verificationCode: String,
    phoneNumber: String,
    context: ComponentContext,
    dependencies: ResetPasswordComponent.Dependencies,
) : ResetPasswordComponent, ComponentContext by context,
    ResetPasswordComponent.Dependencies by dependencies {

    /**
     * The single store behind both data and model.state; replacing its value is what notifies the
     * view.
     */
    private val state = MutableValue(ResetPasswordComponent.State())
    private var data: ResetPasswordComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }
    override val model: ResetPasswordComponent.Model

    init {
        // The user is set before model exists, so the first state observers see already carries
        // it.
        data = data.copy(user = user)
        model = object : ResetPasswordComponent.Model {
            override val state = this@ResetPasswordComponentImpl.state

            override fun onPasswordError(value: ErrorStatus) {
                data = data.copy(passwordValid = value)
                // A status change alone can flip allowContinue, because it is recomputed from the
                // current statuses and texts.
                passwordIsValid()
            }

            override fun onConfirmPasswordError(value: ErrorStatus) {
                data = data.copy(confirmPasswordValid = value)
                passwordIsValid()
            }

            override fun onResetPassword() {
                if (dataIsValid()) {
                    resumePauseLaunch {
                        // Sends the current email and password, using empty strings when they are
                        // null, together with the verification code and phone number fixed at
                        // construction.
                        val response = userRepository.resetUserPassword(
                            data.user.email.orEmpty(),
                            data.user.password.orEmpty(),
                            verificationCode,
                            phoneNumber
                        )
                        // A null response and a result other than true both lead to the same
                        // generic error.
                        if (response?.result == true) {
                            output(ResetPasswordComponent.Output.Success)
                        } else {
                            output(
                                ResetPasswordComponent.Output.Error(
                                    MR.strings.unexpected_error.localized(),
                                    MR.strings.something_went_wrong_oops.localized()
                                )
                            )
                        }
                    }
                } else {
                    // No request is made here; the password-specific message is shown whenever
                    // either status is not SUCCESS.
                    output(
                        ResetPasswordComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            MR.strings.notifications_something_wrong_with_password.localized()
                        )
                    )
                }
            }

            override fun onPasswordChange(value: UserEntity) {
                // Replaces the whole UserEntity, so password and confirmPassword both come from
                // the value the caller passes in.
                data = data.copy(user = value)
                passwordIsValid()
            }
        }
    }

    // Submission is allowed only when both passwords match, are non-empty, neither field failed and at least one validated.
    private fun passwordIsValid() {
        // When either field reports FAIL, submission stays blocked even if the two texts match.
        data = if (data.passwordValid == ErrorStatus.FAIL || data.confirmPasswordValid == ErrorStatus.FAIL) {
            data.copy(allowContinue = false)
        } else {
            // Example: "abc" and "abc" with passwordValid SUCCESS gives true. If both are null,
            // they are equal, but the empty check below still gives false.
            if (data.user.password == data.user.confirmPassword) {
                if (!data.user.confirmPassword.isNullOrEmpty() && (data.passwordValid == ErrorStatus.SUCCESS || data.confirmPasswordValid == ErrorStatus.SUCCESS)) {
                    // The statuses stay as the fields reported them, so dataIsValid still needs both
                    // to be SUCCESS.
                    data.copy(allowContinue = true)
                } else {
                    data.copy(allowContinue = false)
                }
            } else {
                data.copy(allowContinue = false)
            }
        }
    }

    private fun dataIsValid(): Boolean {
        // Requires both statuses to be SUCCESS. Checking that neither is FAIL would not be enough.
        return data.passwordValid == ErrorStatus.SUCCESS &&
                data.confirmPasswordValid == ErrorStatus.SUCCESS
    }
}
