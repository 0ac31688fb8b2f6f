/*
 * Collects a phone country code and number during sign-up. Continuing is allowed only while the
 * number's length is in range. On save, the user repository is asked whether the number is already
 * registered, and if it is not, the number is stored on the current user. One MutableValue of
 * State is exposed read-only through the model, every event replaces it with a modified copy, and
 * each field edit reruns validation. Results leave through the output callback as Login, Success
 * with code and number, PhoneNumberAlreadyRegistered, or Error with localized text.
 */
package com.ralrovio.checkin.login.signUp

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.user.UserRepository
import com.adcentral.client.AdCentralClientException
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ServiceException
import com.ralrovio.logger.Logger

interface SignUpPhoneNumberComponent {
    val model: Model
    interface Events{
        fun onPhoneCodeChange(value: String)
        fun onPhoneNumberChange(value: String)
        fun goToLogin()
        fun onSave()
    }

    /**
     * The code defaults to "1", so a fresh form needs only the number typed; allowContinue starts
     * false until validation passes.
     */
    data class State(
        val phoneCode: String = "1",
        val phoneNumber: String = "",
        val allowContinue: Boolean = false,
        val loading: Boolean = false
    )

    sealed class Output{
        data object Login: Output(){
            override fun toString(): String {
                return "Login"
            }
        }
        class Success( val countryCode: String, val phoneNumber: String): Output()
        class Error(val title: String, val message: String): Output()
        data object PhoneNumberAlreadyRegistered: Output(){
            override fun toString(): String {
                return "PhoneNumberAlreadyRegistered"
            }
        }
    }

    interface Dependencies{
        val output: (Output) -> Unit
        val userRepository: UserRepository
    }
    interface Model: Events {
        val state: Value<State>
    }
}

private val logger = Logger<SignUpPhoneNumberComponent>()

fun SignUpPhoneNumberComponent(
    context: ComponentContext,
    dependencies: SignUpPhoneNumberComponent.Dependencies,
): SignUpPhoneNumberComponent = SignUpPhoneNumberComponentImpl(context, dependencies)

/**
 * Delegating ComponentContext and Dependencies lets the body call output and userRepository
 * directly, as if they were members.
 */
private class SignUpPhoneNumberComponentImpl(
    context: ComponentContext,
    dependencies: SignUpPhoneNumberComponent.Dependencies,
) : SignUpPhoneNumberComponent,
    ComponentContext by context,
    SignUpPhoneNumberComponent.Dependencies by dependencies {
    private val state = MutableValue(SignUpPhoneNumberComponent.State())
    // Shorthand over state.value, so each assignment publishes a whole new State to observers.
    private var data: SignUpPhoneNumberComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model: SignUpPhoneNumberComponent.Model = object : SignUpPhoneNumberComponent.Model {
        // This is the same MutableValue as the private field, handed out typed as a read-only
        // Value.
        override val state: Value<SignUpPhoneNumberComponent.State> = this@SignUpPhoneNumberComponentImpl.state

        override fun onPhoneCodeChange(value: String) {
            data = data.copy(phoneCode = value)
            // Validation follows every edit, so allowContinue always reflects the latest code and
            // number.
            isValidPhoneNumber()
        }

        override fun onPhoneNumberChange(value: String) {
            data = data.copy(phoneNumber = value)
            isValidPhoneNumber()
        }

        override fun goToLogin() {
            output(SignUpPhoneNumberComponent.Output.Login)
        }

        override fun onSave() {
            data = data.copy(loading = true)
            // The code and number are captured before launching, so the save uses the values
            // present at the tap even if the fields change while it runs.
            val phoneCode = data.phoneCode
            val phoneNumber = data.phoneNumber

            resumePauseLaunch {
                // The result may be null; the three branches below handle exists true, a null
                // result, and a non-null result that is not true.
                val phoneNumberExists = userRepository.phoneNumberExists(phoneCode, phoneNumber)

                // Loading is cleared here because the early return skips the final reset at the
                // end of the block.
                if (phoneNumberExists?.exists == true) {
                    data = data.copy(loading = false)
                    output(SignUpPhoneNumberComponent.Output.PhoneNumberAlreadyRegistered)
                    return@resumePauseLaunch
                } else if (phoneNumberExists == null) {
                    output(
                        SignUpPhoneNumberComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            MR.strings.something_went_wrong_oops.localized()
                        )
                    )
                } else {
                    try {
                        // The current user is copied with only the phone fields changed and
                        // written back; Success is emitted only after the update returns.
                        val user = userRepository.get()
                        userRepository.update(user.copy(phoneCode = phoneCode, phoneNumber = phoneNumber))
                        output(SignUpPhoneNumberComponent.Output.Success(phoneCode, phoneNumber))
                    } catch (e: ServiceException) {
                        if (Logger.Level.WARN >= Logger.minLogLevel)
                            logger.log(Logger.Level.WARN, logger.tag, e, null)
                        output(
                            SignUpPhoneNumberComponent.Output.Error(
                                MR.strings.unexpected_error.localized(),
                                MR.strings.something_went_wrong_oops.localized()
                            )
                        )
                    } catch (e: AdCentralClientException) {
                        if (Logger.Level.WARN >= Logger.minLogLevel)
                            logger.log(Logger.Level.WARN, logger.tag, e, null)
                        output(
                            SignUpPhoneNumberComponent.Output.Error(
                                MR.strings.unexpected_error.localized(),
                                MR.strings.something_went_wrong_oops.localized()
                            )
                        )
                    }
                }
                // This reset covers the null, success and caught-exception paths.
                data = data.copy(loading = false)
            }
        }
    }

    // Valid when both fields are filled and the number has 7 to 15 characters.
    private fun isValidPhoneNumber() {
        data = if (data.phoneCode.isNotEmpty() && data.phoneNumber.isNotEmpty()) {
            // Length counts characters, not digits. For example, "555123" (6) disables continuing,
            // "5551234" (7) enables it, and a 16-character value disables it again.
            if (data.phoneNumber.length >= 7 && data.phoneNumber.length <= 15) {
                data.copy(allowContinue = true)
            } else {
                data.copy(allowContinue = false)
            }
        } else {
            data.copy(allowContinue = false)
        }
    }
}
