/*
 * Holds the account settings screen state for one store, its user and organization in a single
 * Decompose MutableValue, replacing it with copy() on every change. The constructor builds an
 * editable store form from the Store, writes the initial state, and starts a coroutine that loads
 * holidays and then store hours. The validation methods recompute the allowUpdate, allowUpdateUser
 * and allowUpdateHours flags from the current state. Phone verification runs in two steps:
 * requestVerificationCode asks for a code, then verifyCode submits the six entered digits and
 * marks the user verified. Repository errors are sent out as Output.Error with a localized title.
 */
package com.ralrovio.checkin.dashboard.settings.account

import androidx.compose.runtime.mutableStateOf
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.formatShortV2
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.server.model.Country
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.ralrovio.checkin.server.model.organization.StoreHoursResult
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneResult
import kotlinx.datetime.Clock

/**
 * Implements Dependencies by delegating to dependencies, so its members are called below without a
 * qualifier.
 */
class AccountInfoSettingsComponentImpl(
    user: User,
    store: Store,
    organization: Organization,
    context: ComponentContext,
    setLanguage: (String) -> Unit,
    dependencies: AccountInfoSettingsComponent.Dependencies,
) : AccountInfoSettingsComponent,
    ComponentContext by context,
    AccountInfoSettingsComponent.Dependencies by dependencies {

    internal val state = MutableValue(
        AccountInfoSettingsComponent.State()
    )

    /**
     * Reading returns state.value and assigning publishes a new value through state, so every
     * copy() below notifies observers of state.
     */
    internal var data: AccountInfoSettingsComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * Writes the result to allowUpdate rather than returning it. Any field status other than FAIL
     * passes, so fields never checked do not block the update.
     */
    internal fun isValidStore() {
        data = if (
            organizationRepository.isValidStore(data.storeForm) &&
            data.isValidName != ErrorStatus.FAIL &&
            data.isValidEmail != ErrorStatus.FAIL &&
            data.isValidAddress != ErrorStatus.FAIL &&
            data.isValidCity != ErrorStatus.FAIL &&
            data.isValidState != ErrorStatus.FAIL &&
            addressValid() &&
            minimumStoreLength()
        ) {
            data.copy(allowUpdate = true)
        } else {
            data.copy(allowUpdate = false)
        }
    }

    private fun addressValid(): Boolean {
        // Spaces are removed before counting, so "1 A B" becomes "1AB" (3 characters) and fails
        // the 5 character minimum.
        val address = data.storeForm.address.replace(" ", "")
        return address.length >= 5
    }

    private fun minimumStoreLength(): Boolean {
        val zip = data.storeForm.zipCode
        val city = data.storeForm.cityName
        val state = data.storeForm.stateName
        // The zip range is inclusive: "12" fails, "123" and "12345" pass, and a 15 character zip
        // fails.
        return zip.length in 3..14 && city.length >= 2 && state.length >= 2
    }

    /**
     * Names need at least 3 characters: "Al" fails, "Ana" passes. The phone number must be 7 to 15
     * characters long and already verified, and userChanged must be set. The result is stored in
     * allowUpdateUser and also returned.
     */
    internal fun isValidUser(): Boolean {
        return if (
            (data.user.firstName.isNotEmpty() && data.user.firstName.length > 2) &&
            (data.user.lastName.isNotEmpty() && data.user.lastName.length > 2) &&
            data.firstNameIsValid != ErrorStatus.FAIL &&
            data.lastNameIsValid != ErrorStatus.FAIL &&
            data.userChanged &&
            data.user.phoneCode.isNotEmpty() && (data.user.phoneNumber.length in 7..15) && data.user.isPhoneVerified
        ) {
            this.data = data.copy(allowUpdateUser = true)
            true
        } else {
            this.data = data.copy(allowUpdateUser = false)
            false
        }
    }

    internal fun requestVerificationCode() {
        resumePauseLaunch {
            // Clears any earlier code entry and its error before the request, so digits typed for
            // an old code are not kept.
            data = data.copy(
                code = VerifyPhoneNumberCode(),
                codeText = "",
                codeErrorText = "",
                sendCode = false,
                isCodeValid = false
            )
            // On success, codeExpiresInMillis is divided by 60000 with integer division, so 300000
            // ms gives 5 and 90000 ms gives 1.
            when (
                val result = userRepository.triggerPhoneVerification(
                    countryCode = data.user.phoneCode,
                    phoneNumber = data.user.phoneNumber
                )
            ) {
                is UserTriggerPasswordPhoneResult.Error -> {
                    output(
                        AccountInfoSettingsComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = result.data?.message ?: ""
                        )
                    )
                    data = data.copy(
                        isCodeValid = true
                    )
                }
                is UserTriggerPasswordPhoneResult.Success -> data = data.copy(
                    sendCode = true,
                    showVerificationCode = true,
                    showCountDown = true,
                    // expiry is shown in minutes
                    expirationTime = (result.codeExpiresInMillis / 60000).toInt(),
                    isCodeValid = true
                )
            }
        }
    }

    internal fun areValidStoreHours() {
        // Starts as true and only turns false. An open day missing any opening or closing hour or
        // minute fails the check, and closed days are never inspected.
        val isValid = mutableStateOf(true)
        data.storeHours.forEach { storeHour ->
            if (storeHour.isOpen) {
                if (storeHour.opensAtHour == null || storeHour.opensAtMinutes == null) {
                    isValid.value = false
                }
                if (storeHour.closesAtHour == null || storeHour.closesAtMinutes == null) {
                    isValid.value = false
                }
            }
        }
        data = data.copy(allowUpdateHours = isValid.value)
    }

    private fun getInitialHours(): List<StoreHour> {
        val hours = mutableListOf<StoreHour>()
        // Builds seven entries. i = 1 maps to day 7 and i = 2..7 map to days 1..6, so the list
        // order is 7, 1, 2, 3, 4, 5, 6.
        for (i in 1 until 8) {
            hours.add(
                StoreHour(
                    day = if (i == 1) 7 else i - 1
                )
            )
        }
        return hours
    }

    internal fun getStoreHours() {
        resumePauseLaunch {
            // An error and an empty successful result both fall back to the seven default days and
            // clear loading. Only the error also emits Output.Error, with an empty message when
            // result.data or its message is null.
            when (val result = organizationRepository.findStoreHours(data.store.id)) {
                is StoreHoursResult.Error -> {
                    data = data.copy(
                        storeHours = getInitialHours(),
                        loading = false
                    )
                    output(
                        AccountInfoSettingsComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = result.data?.message ?: ""
                        )
                    )
                }

                is StoreHoursResult.Success -> {
                    if (result.hours.isEmpty()) {
                        data = data.copy(
                            storeHours = getInitialHours(),
                            loading = false
                        )
                    } else {
                        data = data.copy(
                            storeHours = result.hours,
                            loading = false
                        )
                    }
                }
            }
        }
    }

    internal fun verifyCode() {
        resumePauseLaunch {
            // Joins the six digit fields in order into a single code string.
            val code = data.code.digit1 + data.code.digit2 + data.code.digit3 + data.code.digit4 + data.code.digit5 + data.code.digit6
            val verify = userRepository.verifyPhoneByCode(
                verificationCode = code,
                countryCode = data.user.phoneCode,
                phoneNumber = data.user.phoneNumber
            )
            // Only an exact true marks the phone verified and triggers the model's user update.
            // Any other result leaves the state as it is.
            if (verify == true) {
                data = data.copy(
                    user = data.user.copy(
                        isPhoneVerified = true
                    )
                )
                model.onUpdateUser()
            }
        }
    }

    init {
        // store.country must be non-null, or the !! throws here. The resolved country supplies the
        // phone code and the ISO2 code for the form.
        val country = Country.getSerializedCountry(store.country!!)
        val storeForm = StoreEntity(
            id = store.id,
            name = store.name,
            email = store.email,
            phoneCode = country.phoneCountryCode,
            phoneNumber = store.phoneNumber,
            address = store.address,
            suite = store.address2 ?: "",
            zipCode = store.postalCode,
            cityName = store.cityName,
            stateName = store.stateName,
            countryName = country.iso2CountryCode,
            city = store.city,
            state = store.state,
            language = store.language ?: "en",
            placeId = store.placeId,
            latitude = store.latitude,
            longitude = store.longitude,
            twilioAccountId = store.twilioAccountId,
            twilioAuthToken = store.twilioAuthToken,
            twilioServiceId = store.twilioServiceId,
            twilioAccountVerified = store.twilioAccountVerified
        )
        // Holidays are awaited first, and getStoreHours then launches its own coroutine for the
        // hours.
        resumePauseLaunch {
            val storeHolidayHours = organizationRepository.getStoreHolidays()
            data = data.copy(
                storeHolidays = storeHolidayHours
            )
            getStoreHours()
        }
        // Runs right away, before the launched loads finish. storeCreated falls back to the
        // current time when the store has no creation date, and the language defaults to "en".
        data = data.copy(
            store = store,
            organization = organization,
            storeForm = storeForm,
            storeCreated = store.created?.let { it.formatShortV2() } ?: Clock.System.now().formatShortV2(),
            user = user,
            actualPhoneNumber = user.phoneCode + user.phoneNumber,
            currentLanguage = store.language ?: "en",
            twilioAccountVerified = store.twilioAccountVerified
        )
    }

    /**
     * The model receives this component, and verifyCode calls onUpdateUser on it after a
     * successful verification.
     */
    override val model: AccountInfoSettingsComponent.Model = AccountInfoSettingsModelImpl(
        component = this,
        setLanguage = setLanguage,
        store = store
    )
}
