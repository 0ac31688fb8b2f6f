/*
 * Relays events from the account settings screen to the component, which owns all state: each
 * handler writes a copy of component.data, calls one of the component's validation helpers, starts
 * component work through resumePauseLaunch, or emits an Output for navigation. This model keeps no
 * state of its own beyond its constructor arguments, and state is just the component's own Value.
 * Store edits, user and phone verification, weekly store hours, holiday hours and SMS settings
 * each follow this pattern. Store saves are gated on stored validation statuses and phone length,
 * and a changed user phone number forces verification again.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.User
import com.adcentral.localization.two.AR
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.model.settings.TestSmsInfo
import com.ralrovio.checkin.model.settings.TwilioSetting
import com.ralrovio.checkin.server.model.organization.StoreHour

/**
 * Of the constructor arguments, setLanguage is only handed to updateStore, and store is only used
 * when sending a test SMS.
 */
class AccountInfoSettingsModelImpl(
    private val component: AccountInfoSettingsComponentImpl,
    private val setLanguage: (String) -> Unit,
    private val store: Store
) : AccountInfoSettingsComponent.Model {

    /**
     * Every handler below changes what this Value shows only by writing component.data.
     */
    override val state: Value<AccountInfoSettingsComponent.State> = component.state

    override fun onStoreChange(store: StoreEntity) {
        // storeForm is replaced whole and then checked again with isValidStore, so the check sees
        // the new form.
        component.data = component.data.copy(storeForm = store)

        component.isValidStore()
    }

    override fun onLogOut() {
        component.output(AccountInfoSettingsComponent.Output.LogOut)
    }

    override fun onChangeStore() {
        component.output(AccountInfoSettingsComponent.Output.ChangeStore)
    }

    override fun onAccountInfo() {
        component.output(
            AccountInfoSettingsComponent.Output.AccountInfo(
                store = component.data.store,
                user = component.data.user
            )
        )
    }

    override fun onStatusAutomation() {
        component.output(
            AccountInfoSettingsComponent.Output.StatusAutomation(
                store = component.data.store,
                user = component.data.user,
                organization = component.data.organization
            )
        )
    }

    override fun onPrintingSettings() {
        component.output(
            AccountInfoSettingsComponent.Output.PrintingSettings(
                store = component.data.store,
                user = component.data.user,
                organization = component.data.organization
            )
        )
    }

    override fun onBack() {
        component.output(
            AccountInfoSettingsComponent.Output.Back
        )
    }

    override fun onUpdateStore() {
        // loading is raised before the checks, so each early return below has to lower it again,
        // or the screen would stay loading.
        component.data = component.data.copy(loading = true)

        if (
            component.data.isValidName != ErrorStatus.SUCCESS
            || component.data.isValidEmail != ErrorStatus.SUCCESS
            || component.data.isValidAddress != ErrorStatus.SUCCESS
            || component.data.isValidCity != ErrorStatus.SUCCESS
            || component.data.isValidState != ErrorStatus.SUCCESS
        ) {
            // For example, with isValidEmail not SUCCESS, loading goes back to false and nothing
            // is launched.
            component.data = component.data.copy(loading = false)
            return
        }

        // phone number must be present and 7 to 15 characters long
        if (
            component.data.storeForm.phoneNumber.isEmpty()
            || component.data.storeForm.phoneNumber.length !in (7..15)
        ) {
            // For example, a phone of "5551234" (7 characters) passes, while "12345" (5) or an
            // empty string stops here with loading reset.
            component.data = component.data.copy(loading = false)
            return
        }

        // This is reached only when all five fields are SUCCESS and the form's phone is 7 to 15
        // characters long. setLanguage is handed on to updateStore.
        component.resumePauseLaunch {
            component.updateStore(
                setLanguage = setLanguage
            )
        }
    }

    /**
     * This handler and the next four only record a status; they start no validation helper, so
     * these statuses are read only by onUpdateStore.
     */
    override fun onNameError(value: ErrorStatus) {
        component.data = component.data.copy(isValidName = value)
    }

    override fun onEmailError(value: ErrorStatus) {
        component.data = component.data.copy(isValidEmail = value)
    }

    override fun onAddressValidation(value: ErrorStatus) {
        component.data = component.data.copy(isValidAddress = value)
    }

    override fun onCityError(value: ErrorStatus) {
        component.data = component.data.copy(isValidCity = value)
    }

    override fun onStateError(value: ErrorStatus) {
        component.data = component.data.copy(isValidState = value)
    }

    override fun onFirstNameError(value: ErrorStatus) {
        // Unlike the store field handlers, first and last name statuses are checked at once
        // through isValidUser.
        component.data = component.data.copy(firstNameIsValid = value)

        component.isValidUser()
    }

    override fun onLastNameError(value: ErrorStatus) {
        component.data = component.data.copy(lastNameIsValid = value)

        component.isValidUser()
    }

    override fun onUserChange(user: User) {
        // Code and number are joined without a separator, e.g. "+1" and "5551234" give
        // "+15551234", which must equal actualPhoneNumber exactly to count as unchanged.
        val number = user.phoneCode + user.phoneNumber

        // The user is stored before the first isValidUser call so the check sees the new fields.
        component.data = component.data.copy(user = user)

        component.isValidUser()

        // A different number marks the user and data as unverified, clears isDirty and shows the
        // verification prompt.
        if (component.data.actualPhoneNumber != number) {
            component.data = component.data.copy(
                user = user.copy(isDirty = false, isPhoneVerified = false),
                isPhoneVerified = false,
                showPhoneVerification = true
            )
        } else {
            // The same number as actualPhoneNumber keeps the verified flags, sets isDirty and
            // hides the prompt.
            component.data = component.data.copy(
                user = user.copy(isDirty = true),
                showPhoneVerification = false
            )
        }

        // Both branches end here: the change is noted and any open code entry is closed, so a code
        // entered for an earlier number is not shown.
        component.data = component.data.copy(
            userChanged = true,
            showVerificationCode = false
        )

        // Checked again with the branch's phone flag and the change noted, so a new number keeps
        // Update off until it is verified.
        component.isValidUser()
    }

    override fun onUpdateUser() {
        // No validation happens here; loading is set and updateUser runs in the component.
        component.data = component.data.copy(loading = true)

        component.resumePauseLaunch {
            component.updateUser()
        }
    }

    override fun onShowPhoneVerification(value: Boolean) {
        // The prompt is hidden first and brought back only if verification cannot start.
        component.data = component.data.copy(showPhoneVerification = false)

        // Only user.phoneNumber is measured, without phoneCode, so "5551234" passes even though
        // the joined number is longer.
        if (
            !value
            || component.data.user.phoneNumber.length !in (7..15)
        ) {
            component.data = component.data.copy(
                isVerificationLoading = false,
                showPhoneVerification = true,
                showVerificationCode = false
            )

            return
        }

        // The prompt stays hidden while the component starts verification.
        component.resumePauseLaunch {
            component.showPhoneVerification()
        }
    }

    override fun onCodeChange(code: VerifyPhoneNumberCode) {
        component.data = component.data.copy(code = code)

        // Verify is allowed only when all five digits hold text; e.g. digit5 empty gives
        // allowVerify false.
        component.data = if (
            component.data.code.digit1.isNotEmpty()
            && component.data.code.digit2.isNotEmpty()
            && component.data.code.digit3.isNotEmpty()
            && component.data.code.digit4.isNotEmpty()
            && component.data.code.digit5.isNotEmpty()
        ) {
            component.data.copy(allowVerify = true)
        } else {
            component.data.copy(allowVerify = false)
        }
    }

    override fun onVerifyCode() {
        // Called directly, not through resumePauseLaunch, as is requestVerificationCode below.
        component.verifyCode()
    }

    override fun onRequestCode() {
        component.requestVerificationCode()
    }

    override fun onCountDownChange(minutes: String, seconds: String) {
        // The countdown values are stored as the strings given, with no parsing.
        component.data = component.data.copy(
            minutesLeft = minutes,
            secondsLeft = seconds
        )
    }

    override fun onTimeout() {
        // Only the countdown is hidden; the entered code and verify flags stay as they are.
        component.data = component.data.copy(showCountDown = false)
    }

    override fun setDetailsEditMode(value: Boolean) {
        // Either way hours edit mode ends, so details and hours editing are never on together from
        // this handler.
        component.data = if (value) {
            component.data.copy(isDetailsEditMode = true, isHoursEditMode = false)
        } else {
            component.data.copy(isDetailsEditMode = false, isHoursEditMode = false)
        }
    }

    override fun setHoursEditMode(value: Boolean) {
        if (value) {
            // Hours edit mode is turned on before the component is told, then written again with
            // details mode off.
            component.data = component.data.copy(
                isHoursEditMode = true
            )

            component.resumePauseLaunch {
                component.setHoursEditMode(true)
            }

            component.data = component.data.copy(isDetailsEditMode = false, isHoursEditMode = true)
        } else {
            component.data = component.data.copy(isDetailsEditMode = false, isHoursEditMode = false)
        }
    }

    override fun onChangeConfig(storeHour: StoreHour) {
        // The list is rebuilt so every entry with the same day as storeHour is replaced; if no day
        // matches, the list keeps its old entries.
        val list: MutableList<StoreHour> = mutableListOf()

        for (it in component.data.storeHours) {
            if (it.day == storeHour.day) {
                list.add(element = storeHour)
            } else {
                list.add(element = it)
            }
        }

        component.data = component.data.copy(storeHours = list)

        // Hours are checked again after every change, so the result always reflects the current
        // list.
        component.areValidStoreHours()
    }

    override fun onCopyHourAll(value: Boolean, hour: StoreHour) {
        val list: MutableList<StoreHour> = mutableListOf()

        // With value true, every day, including hour's own day, takes hour's open flag, times and
        // meridians, while each keeps its own day.
        if (value) {
            for (it in component.data.storeHours) {
                list.add(
                    element = it.copy(
                        isOpen = hour.isOpen,
                        opensAtHour = hour.opensAtHour,
                        opensAtMinutes = hour.opensAtMinutes,
                        opensAtMeridian = hour.opensAtMeridian,
                        closesAtHour = hour.closesAtHour,
                        closesAtMinutes = hour.closesAtMinutes,
                        closesAtMeridian = hour.closesAtMeridian
                    )
                )
            }
        } else {
            // With value false, hour's own day stays, and all other days lose their open and close
            // hours and minutes but keep isOpen and meridians.
            for (it in component.data.storeHours) {
                if (it.day == hour.day) {
                    list.add(element = it)
                } else {
                    list.add(
                        element = it.copy(
                            opensAtHour = null,
                            opensAtMinutes = null,
                            closesAtHour = null,
                            closesAtMinutes = null
                        )
                    )
                }
            }
        }

        component.data = component.data.copy(storeHours = list)

        component.areValidStoreHours()
    }

    override fun onCopyHourDay(
        value: Boolean,
        day: Int,
        hour: StoreHour
    ) {
        val list: MutableList<StoreHour> = mutableListOf()

        for (storeHour in component.data.storeHours) {
            // Only the entry for day changes, and never when day is hour's own day; e.g. day 3
            // with hour.day 3 leaves the list as it was.
            if (storeHour.day == day && storeHour.day != hour.day) {
                if (value) {
                    list.add(
                        element = storeHour.copy(
                            isOpen = hour.isOpen,
                            opensAtHour = hour.opensAtHour,
                            opensAtMinutes = hour.opensAtMinutes,
                            opensAtMeridian = hour.opensAtMeridian,
                            closesAtHour = hour.closesAtHour,
                            closesAtMinutes = hour.closesAtMinutes,
                            closesAtMeridian = hour.closesAtMeridian
                        )
                    )
                } else {
                    // Clearing keeps isOpen and the meridians, matching the clearing in
                    // onCopyHourAll.
                    list.add(
                        element = storeHour.copy(
                            opensAtHour = null,
                            opensAtMinutes = null,
                            closesAtHour = null,
                            closesAtMinutes = null
                        )
                    )
                }
            } else {
                list.add(element = storeHour)
            }

            component.data = component.data.copy(storeHours = list)
        }

        component.areValidStoreHours()
    }

    override fun onSaveStoreHours() {
        component.resumePauseLaunch {
            // This model is handed to saveStoreHours as well.
            component.saveStoreHours(this@AccountInfoSettingsModelImpl)
        }
    }

    /**
     * Language changes are ignored here; setLanguage is reached only through updateStore.
     */
    override fun onLanguageChange(language: String) = Unit

    override fun setHolidayEditMode(value: Boolean) {
        // Holiday edit mode is set on its own, without touching details or hours edit mode.
        component.data = component.data.copy(isHolidayHoursEditMode = value)
    }

    override fun onSearchHoliday(value: String) {
        component.resumePauseLaunch {
            component.searchHoliday(
                value = value
            )
        }
    }

    override fun onSaveHoliday(holidayHour: StoreHolidayHour) {
        component.resumePauseLaunch {
            component.saveHoliday(holiday = holidayHour)
        }
    }

    override fun onDeleteHoliday(id: Int) {
        component.resumePauseLaunch {
            component.deleteHoliday(holidayId = id)
        }
    }

    override fun onTerminalSettings() {
        component.output(
            AccountInfoSettingsComponent.Output.TerminalSettings(
                store = component.data.store,
                user = component.data.user,
                organization = component.data.organization
            )
        )
    }

    override fun onSaveSmsSettings(twilioSettings: TwilioSetting) {
        component.resumePauseLaunch {
            component.saveSmsSettings(sms = twilioSettings)
        }
    }

    override fun onOpenSmsLink(link: String) {
        component.resumePauseLaunch {
            openSmsLink(link = link)
        }
    }

    override fun handleTwilioStepper(show: Boolean) {
        // The stepper flag is stored as given, with no other state changed.
        component.data = component.data.copy(showTwilioStepper = show)
    }

    override fun onSendTestSms(
        twilioSettings: TwilioSetting,
        testInfo: TestSmsInfo
    ) {
        // This is the Store given to the constructor, not component.data.store, which is a
        // StoreEntity. The last test's confirmation goes until this one is answered.
        component.data = component.data.copy(showTestSmsSnack = false)
        // handleTestSmsResult is passed as the callback, so the outcome comes back through the
        // handler below.
        component.resumePauseLaunch {
            component.sendTestSms(
                twilioSettings = twilioSettings,
                store = store,
                testInfo = testInfo,
                handleTestSmsResult = ::handleTestSmsResult
            )
        }
    }

    override fun handleTestSmsResult(result: Boolean?) {
        // Only true shows the confirmation; false and null both emit an Error output with
        // localized title and message.
        when (result) {
            true -> component.data = component.data.copy(showTestSmsSnack = true)
            else -> component.output(
                AccountInfoSettingsComponent.Output.Error(
                    title = AR.strings.verification_failed.localized(),
                    message = AR.strings.try_sending_sms_again.localized()
                )
            )
        }
    }
}
