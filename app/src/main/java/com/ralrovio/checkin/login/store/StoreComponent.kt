/*
 * Describes the contract for a store form: the component exposes a Model whose observable State
 * holds an editable StoreEntity with a validation status for each field, and whose Events let the
 * UI send edits and field errors back. Dependencies supply the repositories and an output
 * callback, through which the parent learns the result as Success, Cancel or Error.
 */
package com.ralrovio.checkin.login.store

import com.adcentral.client.model.core.Organization
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository

interface StoreComponent {

    val model: Model

    interface Model : Events {
        val state: Value<State>
    }

    data class State(
        val organization: Organization? = null,
        val store: StoreEntity = StoreEntity(phoneCode = country.phoneCountryCode, countryName = country.iso2CountryCode),
        val isValidName: ErrorStatus = ErrorStatus.NONE,
        val isValidEmail: ErrorStatus = ErrorStatus.NONE,
        val isValidZipCode: ErrorStatus = ErrorStatus.NONE,
        val isValidAddress: ErrorStatus = ErrorStatus.NONE,
        val isValidCity: ErrorStatus = ErrorStatus.NONE,
        val isValidState: ErrorStatus = ErrorStatus.NONE,
        val allowContinue: Boolean = false,
        val saving: Boolean = false
    )

    interface Events {
        fun onStoreChange(store: StoreEntity)
        fun onNameError(value: ErrorStatus)
        fun onEmailError(value: ErrorStatus)
        fun onZipCodeError(value: ErrorStatus)
        fun onAddressValidation(value: ErrorStatus)
        fun onCityError(value: ErrorStatus)
        fun onStateError(value: ErrorStatus)
        fun onLanguageChange(language: String)
        fun onCancel()
        fun onSave()
    }

    sealed class Output {
        data object Success : Output()
        data object Cancel : Output()
        /**
         * Unlike the other outputs, an error carries a title and a message for the caller to show.
         */
        class Error(val title: String, val message: String) : Output()
    }

    interface Dependencies {
        val utilRepository: UtilRepository
        val organizationRepository: OrganizationRepository
        val userRepository: UserRepository
        /**
         * Receives every Output the component reports.
         */
        val output: (Output) -> Unit
    }
}
