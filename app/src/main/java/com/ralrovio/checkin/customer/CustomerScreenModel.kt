/*
 * State holder behind CustomerScreen. The UI reads a single State flow; each form edit replaces
 * the customer whole, and the fields' validity reports are stored beside it. In edit mode, init
 * loads the customer, its activity and its card-payment e-mails in the background and keeps
 * loading set until all three are done. onSave re-checks canSave, looks for phone and e-mail
 * clashes, then creates or updates and emits Saved, or puts a message in State.error instead.
 */
package com.ralrovio.checkin.customer

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.CustomerActivity
import com.adcentral.client.model.core.CustomerType
import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.storeCountryCode
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.utils.Regexs
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

/**
 * Creates a customer (the form starts from the search [query]: digits go to the phone, an e-mail
 * to the e-mail, anything else to the name) or edits the one with [customerId], whose activity and
 * card-payment e-mails are shown too. Saving checks the phone and e-mail are not another customer's.
 */
class CustomerScreenModel(
    store: Store,
    private val customerRepository: CustomerRepository,
    query: String? = null,
    private val customerId: Int? = null,
) : StateScreenModel<CustomerScreenModel.State>(State(store, initialForm(store, query), isEdit = customerId != null)) {

    /**
     * The state is an immutable snapshot. Every change goes through mutableState.update with copy,
     * which applies each change atomically, so the loader and the form do not overwrite each
     * other's fields.
     */
    data class State(
        val store: Store,
        val form: Customer,
        val isEdit: Boolean = false,
        val loading: Boolean = false,
        val saving: Boolean = false,
        val emailStatus: ErrorStatus = ErrorStatus.NONE,
        val phoneStatus: ErrorStatus = ErrorStatus.NONE,
        val activities: List<CustomerActivity> = emptyList(),
        val stripeEmails: List<String> = emptyList(),
        /** Why the last save was refused, shown under the form. */
        val error: String? = null,
    ) {
        /**
         * Recomputed on every read. Example: name "Ana", code "1", number "5551234" (7
         * characters), no e-mail and no FAIL status gives true; a 6-character number, or saving
         * set to true, gives false. The length and regex checks repeat the form's own checks, so
         * fields the user never touched are still checked.
         */
        val canSave: Boolean
            get() = !saving && !loading && form.name.isNotBlank() && form.phoneCode.isNotBlank() &&
                form.phoneNumber.length in 7..15 && (form.email.isNullOrBlank() || Regexs.EMAIL.matches(form.email.orEmpty())) &&
                emailStatus != ErrorStatus.FAIL && phoneStatus != ErrorStatus.FAIL
    }

    sealed interface Events {
        data class Saved(val customer: Customer) : Events
    }

    /**
     * No replay and no buffer: an event emitted while nothing is collecting is dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    /** The customer as loaded, to tell whether the phone or e-mail changed. */
    private var original: Customer? = null

    /**
     * Only edit mode loads anything. A new customer starts from initialForm, and loading stays
     * false.
     */
    init {
        if (customerId != null) {
            // loading is set before the coroutine starts, so the first frame already shows the
            // spinner.
            mutableState.update { it.copy(loading = true) }
            launchDefault(screenModelScope) {
                when (val result = customerRepository.get(customerId)) {
                    is CustomerResult.Success -> {
                        original = result.customer
                        mutableState.update { it.copy(form = result.customer) }
                    }
                    is CustomerResult.Error -> mutableState.update { it.copy(error = result.data?.message) }
                }
                // This runs whether or not the customer itself loaded.
                val activities = customerRepository.getActivity(customerId)
                // Any failure of the payment e-mail lookup becomes an empty list, so loading still
                // finishes.
                val stripeEmails = runCatching { customerRepository.getCustomerStripeEmails(customerId) }.getOrDefault(emptyList())
                // loading is cleared only here, after all three calls have returned.
                mutableState.update { it.copy(loading = false, activities = activities, stripeEmails = stripeEmails) }
            }
        }
    }

    /**
     * Every edit clears the last save error.
     */
    fun onUpdate(customer: Customer) = mutableState.update { it.copy(form = customer, error = null) }

    fun onEmailError(status: ErrorStatus) = mutableState.update { it.copy(emailStatus = status) }

    fun onPhoneError(status: ErrorStatus) = mutableState.update { it.copy(phoneStatus = status) }

    fun onSave() {
        val state = state.value
        // This repeats the button's enabled check, so a call from elsewhere cannot start a save
        // the UI would refuse.
        if (!state.canSave) return
        // Setting saving makes canSave false at once, which disables the button while the
        // coroutine runs.
        mutableState.update { it.copy(saving = true, error = null) }
        launchDefault(screenModelScope) {
            // This uses the state read before the launch, so edits made during the save are not
            // sent. The store id is forced to the current store, and the e-mail is trimmed, with a
            // blank one turned into null.
            val form = state.form.copy(storeId = state.store.id, email = state.form.email?.trim()?.ifEmpty { null })
            // The duplicate checks are repository lookups made before any write. A clash ends the
            // save with its message and writes nothing.
            val error = duplicateError(form)
            if (error != null) {
                mutableState.update { it.copy(saving = false, error = error) }
                return@launchDefault
            }
            // Edit mode sends the whole customer to update. Create builds a request field by
            // field, and only that path trims the name.
            val result = if (state.isEdit) {
                customerRepository.update(form)
            } else {
                customerRepository.create(
                    CustomerCreateRequest(
                        storeId = form.storeId, name = form.name.trim(), mobilePhoneCode = form.phoneCode,
                        mobilePhoneNumber = form.phoneNumber, email = form.email, customerType = form.customerType,
                        address = form.address, idNumber = form.individualIdNo, taxVatNumber = form.businessVatNo
                    )
                )
            }
            when (result) {
                is CustomerResult.Success -> {
                    mutableState.update { it.copy(saving = false) }
                    // saving is cleared before the event is emitted. The emit may suspend until
                    // the screen's collector has taken it.
                    eventsMutableFlow.emit(Events.Saved(result.customer))
                }
                is CustomerResult.Error ->
                    mutableState.update { it.copy(saving = false, error = MR.strings.failed_save_customer.localized()) }
            }
        }
    }

    /** The message for a phone or e-mail another customer of the store already has; null if none. */
    private suspend fun duplicateError(form: Customer): String? {
        // original is null when creating, or when loading failed, so in those cases the phone is
        // always checked and the e-mail is checked whenever one is given.
        val old = original
        // Example: loaded with code "1" and number "5551234"; saving with number "5551235" counts
        // as a change, while saving with only a new name does not.
        val phoneChanged = old == null || old.phoneCode != form.phoneCode || old.phoneNumber != form.phoneNumber
        if (phoneChanged && customerRepository.existsCustomerPhoneNumber(form.storeId, form.phoneCode, form.phoneNumber)) {
            return MR.strings.phone_already_registered.localized()
        }
        // A customer without an e-mail skips the e-mail check.
        val email = form.email ?: return null
        if (!email.equals(old?.email, ignoreCase = true)) {
            val other = customerRepository.existsCustomerEmail(form.storeId, email)
            // A match that belongs to this same customer is not a clash.
            if (other != null && other.id != form.id) return MR.strings.email_already_registered.localized()
        }
        return null
    }

    private companion object {
        fun initialForm(store: Store, query: String?): Customer {
            val text = query?.trim().orEmpty()
            // The country code falls back to "1" when storeCountryCode returns an empty string.
            val blank = Customer(storeId = store.id, phoneCode = storeCountryCode(store).ifEmpty { "1" }, customerType = CustomerType.INDIVIDUAL)
            // The rules are checked in order: empty, then '@', then phone characters, then name.
            // For example, "(555) 123-4567" becomes phoneNumber "5551234567", while "Ana 5"
            // contains a letter and becomes the name.
            return when {
                text.isEmpty() -> blank
                text.contains('@') -> blank.copy(email = text)
                text.all { it.isDigit() || it in "+-() " } -> blank.copy(phoneNumber = text.filter { it.isDigit() })
                else -> blank.copy(name = text)
            }
        }
    }
}
