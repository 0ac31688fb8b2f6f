/*
 * Backs a store-setup form. It keeps the form's State in an observable value, takes per-field
 * validation results and store edits through model, and emits outputs for success, error and
 * cancel. Every change goes through data, which replaces the whole State so observers of
 * model.state see each update. Store edits rerun the check that sets allowContinue.
 */
package com.ralrovio.checkin.login.store

import com.adcentral.client.model.core.Organization
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.organization.StoreEntity

/**
 * Delegation lets the body call the context's lifecycle helpers and dependency members, such as
 * the repositories, without qualifying them.
 */
internal class StoreComponentImpl(
    context: ComponentContext,
    dependencies: StoreComponent.Dependencies,
    organization: Organization?,
    setLanguage: (language: String) -> Unit
) :
    StoreComponent,
    ComponentContext by context,
    StoreComponent.Dependencies by dependencies {

    private val state = MutableValue(StoreComponent.State())
    /**
     * Reading returns the current State and assigning publishes a new one; the code always copies
     * and assigns instead of mutating.
     */
    private var data: StoreComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model: StoreComponent.Model

    private fun isValidStore() {
        // allowContinue is true only when the repository accepts the store, no field status is
        // FAIL and the length checks pass, so a status other than FAIL does not block it.
        data =
            if (organizationRepository.isValidStore(data.store)
                && data.isValidName != ErrorStatus.FAIL
                && data.isValidEmail != ErrorStatus.FAIL
                && data.isValidZipCode != ErrorStatus.FAIL
                && data.isValidAddress != ErrorStatus.FAIL
                && data.isValidCity != ErrorStatus.FAIL
                && data.isValidState != ErrorStatus.FAIL
                && addressValid() && minimumStoreLength()
            ) {
                data.copy(allowContinue = true)
            } else {
                data.copy(allowContinue = false)
            }
    }

    private fun addressValid(): Boolean {
        // Spaces are removed before counting, so "1 A St" becomes "1ASt" with length 4 and fails,
        // while "12 Main" gives 6 and passes.
        return data.store.address.replace(" ", "").length >= 5
    }

    // Zip code must have 3 to 14 characters, city and state at least 2 each
    private fun minimumStoreLength(): Boolean {
        return with(data.store) { (3..14).contains(zipCode.length) && cityName.length >= 2 && stateName.length >= 2 }
    }

    init {
        val language = utilRepository.getLanguageSettings()
        data = data.copy(store = data.store.copy(language = language.locale))
        data = data.copy(organization = organization)
        // Only with an organization does it look up the current user's stores; an empty list
        // becomes an Error output built from two localized strings.
        if (organization != null) {
            resumePauseLaunch {
                val user = userRepository.get()
                val stores = organizationRepository.getStores(user.id)
                if (stores.isNotEmpty()) {
                    output(StoreComponent.Output.Success)
                } else {
                    output(
                        StoreComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            MR.strings.no_stores_found.localized()
                        )
                    )
                }
            }
        }
        // model has no initializer, so it must be assigned here, exactly once.
        model = object : StoreComponent.Model {
            override val state: Value<StoreComponent.State>
                get() = this@StoreComponentImpl.state

            override fun onNameError(value: ErrorStatus) {
                data = data.copy(isValidName = value)
            }

            override fun onEmailError(value: ErrorStatus) {
                data = data.copy(isValidEmail = value)
            }

            override fun onZipCodeError(value: ErrorStatus) {
                data = data.copy(isValidZipCode = value)
            }

            override fun onAddressValidation(value: ErrorStatus) {
                data = data.copy(isValidAddress = value)
            }

            override fun onLanguageChange(language: String) {
                setLanguage(language)
            }

            override fun onStoreChange(store: StoreEntity) {
                data = data.copy(store = store)
                // The check runs after the store is replaced, so it sees the new values.
                isValidStore()
            }

            override fun onSave() {
                // The zip code status is not among these checks; if any listed status is not
                // SUCCESS, the call does nothing.
                if (data.isValidName == ErrorStatus.SUCCESS
                    && data.isValidEmail == ErrorStatus.SUCCESS
                    && data.isValidAddress == ErrorStatus.SUCCESS
                    && data.isValidCity == ErrorStatus.SUCCESS
                    && data.isValidState == ErrorStatus.SUCCESS
                ) {
                    resumePauseLaunch {
                        data = data.copy(saving = true)
                        // Without an organization, 0 is passed as the organization id; saving is
                        // true only while this call runs.
                        organizationRepository.createOrganizationAndStore(data.organization?.id ?: 0, data.store)
                        data = data.copy(saving = false)
                        output(StoreComponent.Output.Success)
                    }
                }
            }

            override fun onStateError(value: ErrorStatus) {
                data = data.copy(isValidState = value)
            }

            override fun onCityError(value: ErrorStatus) {
                data = data.copy(isValidCity = value)
            }

            override fun onCancel() {
                output(StoreComponent.Output.Cancel)
            }
        }
    }

}
