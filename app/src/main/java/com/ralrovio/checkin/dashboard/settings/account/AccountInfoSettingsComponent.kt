/*
 * Declares the contract for a settings screen. The screen edits store details, store and holiday
 * hours, the user's profile and phone verification, language and SMS settings. A UI reads State
 * from Model.state and reports user actions through the Events methods that Model inherits.
 * Results and navigation requests go up to the parent as Output values passed to the output
 * callback in Dependencies. The top-level factory function builds an instance and hides the
 * implementing class behind the interface.
 */
package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.model.settings.TestSmsInfo
import com.ralrovio.checkin.model.settings.TwilioSetting
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.arkivanov.decompose.ComponentContext

interface AccountInfoSettingsComponent {

    /**
     * One entry point for the UI: reading state and sending events both go through this object.
     */
    val model: Model

    /**
     * Sealed, so a when over Output in the parent can be exhaustive. The three payload-free cases
     * are data objects. The six others are plain classes, which compare by identity, not by their
     * fields.
     */
    sealed class Output {
        /**
         * Pairs display text with a Store, so the receiver gets a store value along with the
         * message.
         */
        class Success(val title: String, val response: String, val store: Store) : Output()
        class Error(val title: String, val message: String) : Output()
        data object ChangeStore : Output()
        /**
         * These cases carry store and user, and the next three also carry organization, so the
         * receiver has those values at hand when handling the case.
         */
        class AccountInfo(val store: Store, val user: User) : Output()
        class StatusAutomation(val store: Store, val user: User, val organization: Organization) : Output()
        class PrintingSettings(val store: Store, val user: User, val organization: Organization) : Output()
        class TerminalSettings(val store: Store, val user: User, val organization: Organization) : Output()
        data object LogOut : Output()
        data object Back: Output()
    }

    /**
     * Extends Events, so whoever holds the Model can both observe state and invoke every handler.
     */
    interface Model : Events {
        /**
         * A Decompose Value is observable: the UI can read the current State and subscribe to its
         * replacements.
         */
        val state: Value<State>
    }

    interface Events {
        fun onStoreChange(store: StoreEntity)
        fun onUpdateStore()
        fun onNameError(value: ErrorStatus)
        fun onEmailError(value: ErrorStatus)
        fun onAddressValidation(value: ErrorStatus)
        fun onCityError(value: ErrorStatus)
        fun onStateError(value: ErrorStatus)
        fun onLogOut()
        fun onChangeStore()
        fun onAccountInfo()
        fun onStatusAutomation()
        fun onPrintingSettings()
        fun onBack()
        fun onFirstNameError(value: ErrorStatus)
        fun onLastNameError(value: ErrorStatus)
        fun onUserChange(user: User)
        fun onUpdateUser()
        fun onShowPhoneVerification(value: Boolean)
        fun onCodeChange(code: VerifyPhoneNumberCode)
        fun onRequestCode()
        fun onVerifyCode()
        /**
         * Countdown parts arrive as Strings, the same type as State.minutesLeft and
         * State.secondsLeft.
         */
        fun onCountDownChange(minutes: String, seconds: String)
        fun onTimeout()
        fun setDetailsEditMode(value: Boolean)
        fun setHoursEditMode(value: Boolean)
        fun onChangeConfig(storeHour: StoreHour)
        fun onCopyHourAll(value: Boolean, hour: StoreHour)
        /**
         * The day index is a plain Int, and this signature does not restrict its range.
         */
        fun onCopyHourDay(value: Boolean, day: Int, hour: StoreHour)
        fun onSaveStoreHours()
        fun onLanguageChange(language: String)
        fun setHolidayEditMode(value: Boolean)
        fun onSearchHoliday(value: String)
        fun onSaveHoliday(holidayHour: StoreHolidayHour)
        fun onDeleteHoliday(id: Int)
        fun onTerminalSettings()
        fun onSaveSmsSettings(twilioSettings: TwilioSetting)
        fun onOpenSmsLink(link: String)
        fun handleTwilioStepper(show: Boolean)
        fun onSendTestSms(twilioSettings: TwilioSetting, testInfo: TestSmsInfo)
        /**
         * Takes a nullable Boolean, so implementations must handle null as well as true and false.
         */
        fun handleTestSmsResult(result: Boolean?)
    }

    /**
     * Every field has a default, so State() can be created before any user, store or organization
     * is loaded. Each ErrorStatus field starts at NONE and each Boolean flag at false. As a data
     * class of vals it is immutable, and a change means a new instance, such as one made with
     * copy().
     */
    data class State(
        val loading: Boolean = false,
        val user: User = User("", "", "", "", "", "", false, false),
        val organization: Organization = Organization(0, "", "", null, null, false, true),
        val storeForm: StoreEntity = StoreEntity(),
        val allowUpdate: Boolean = false,
        val storeCreated: String = "",
        val isValidName: ErrorStatus = ErrorStatus.NONE,
        val isValidEmail: ErrorStatus = ErrorStatus.NONE,
        val isValidAddress: ErrorStatus = ErrorStatus.NONE,
        val isValidCity: ErrorStatus = ErrorStatus.NONE,
        val isValidState: ErrorStatus = ErrorStatus.NONE,
        val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
        val userChanged: Boolean = false,
        val firstNameIsValid: ErrorStatus = ErrorStatus.NONE,
        val lastNameIsValid: ErrorStatus = ErrorStatus.NONE,
        val allowUpdateUser: Boolean = false,
        val actualPhoneNumber: String = "",
        val showVerificationButton: Boolean = false,
        val showVerificationCode: Boolean = false,
        val code: VerifyPhoneNumberCode = VerifyPhoneNumberCode(),
        val minutesLeft: String = "",
        val secondsLeft: String = "",
        val showCountDown: Boolean = false,
        val allowVerify: Boolean = false,
        val expirationTime: Int = 0,
        val showCodeLegend: Boolean = false,
        val isDetailsEditMode: Boolean = false,
        val isHoursEditMode: Boolean = false,
        val storeHours: List<StoreHour> = listOf(),
        val allowUpdateHours: Boolean = false,
        val loadingStoreHours: Boolean = false,
        val currentLanguage: String = "",
        val storeHolidays: List<StoreHolidayHour> = listOf(),
        val isHolidayHoursEditMode: Boolean = false,
        val showTwilioStepper: Boolean = false,
        val sendingSmsTest: Boolean = false,
        val twilioAccountVerified: Boolean = false,
        val codeText: String = "",
        val codeErrorText: String = "",
        val sendCode: Boolean = false,
        val isCodeValid: Boolean = false,
        val showPhoneVerification: Boolean = false,
        val isPhoneVerified: Boolean = false,
        val isValidatingNumber: Boolean = false,
        val isVerificationLoading: Boolean = false,
        val isEditingStore: Boolean = false,
        val storeFormChanged: Boolean = false,
        val smsTestSuccess: Boolean = false,
        val showTestSmsSnack: Boolean = false,
        val isSaving: Boolean = false,
        val phoneStatus: ErrorStatus = ErrorStatus.NONE,
        val emailStatus: ErrorStatus = ErrorStatus.NONE,
        val isVerifying: Boolean = false,
        val isSendingSms: Boolean = false,
        val isTestingSms: Boolean = false,
        val verifyPhoneNumberCode: VerifyPhoneNumberCode = VerifyPhoneNumberCode(),
    )

    interface Dependencies {
        val userRepository: UserRepository
        val organizationRepository: OrganizationRepository
        val pusherRepository: PusherRepository
        // The channel in this contract for sending results to the parent: each call hands over one
        // Output value and returns nothing.
        val output: (Output) -> Unit
    }
}

/**
 * Named like the interface, so callers write AccountInfoSettingsComponent(...) as if calling a
 * constructor. It forwards every argument by name to AccountInfoSettingsComponentImpl and returns
 * it typed as the interface. setLanguage is passed through unchanged as a callback taking a
 * language String.
 */
fun AccountInfoSettingsComponent(
    user: User,
    store: Store,
    organization: Organization,
    context: ComponentContext,
    dependencies: AccountInfoSettingsComponent.Dependencies,
    setLanguage: (String) -> Unit
): AccountInfoSettingsComponent =
    AccountInfoSettingsComponentImpl(
        user = user,
        store = store,
        organization = organization,
        context = context,
        setLanguage = setLanguage,
        dependencies = dependencies
    )
