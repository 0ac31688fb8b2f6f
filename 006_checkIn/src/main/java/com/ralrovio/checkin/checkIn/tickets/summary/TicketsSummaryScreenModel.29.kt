package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val paymentsRepository: PaymentsRepository,
    private val customerRepository: CustomerRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    suspend fun existingPhoneNumber(phoneCode: String, phoneNumber: String): Boolean {
        return coroutineScope {
            // The selected customer's own phone number never counts as a duplicate
            val existingCustomer = if (state.value.selectedCustomer?.phoneCode == phoneCode &&
                    state.value.selectedCustomer?.phoneNumber == phoneNumber
            ) {
                false
            } else {
                customerRepository.existsCustomerPhoneNumber(state.value.store.id, phoneCode, phoneNumber)
            }
            // The result is stored in state and returned, so the screen and the caller see the
            // same answer.
            mutableState.update { it.copy(existingPhoneNumber = existingCustomer) }
            existingCustomer
        }
    }

    suspend fun existsCustomerEmail(email: String?): Boolean {
        return coroutineScope {
            // A null email, or the selected customer's own email, never counts as a duplicate and
            // skips the lookup.
            val existingEmail = if (email == null || state.value.selectedCustomer?.email == email) {
                false
            } else {
                customerRepository.existsCustomerEmail(state.value.store.id, email)
            }
            mutableState.update { it.copy(existingEmailCustomer = existingEmail) }
            existingEmail
        }
    }

    fun handleEditionDiscount(value: String?) {
        mutableState.update { it.copy(discount = value) }
    }

    fun onEmailError(value: ErrorStatus) {
        mutableState.update { it.copy(errorEmail = value) }
    }

    fun handleTerminalReader(reader: PaymentTerminalReaderDB) {
        mutableState.update { it.copy(selectedTerminalReader = reader) }
    }

    fun onRetryPaymentIntent() {
        launchDefault(screenModelScope) {
            // Closes the busy modal and forces the payment modal open before the intent is created
            // again.
            handleTerminalBusyModal(false, true)
            // Requires terminalAmount to have been set by an earlier payment attempt; a null
            // amount throws inside the launched coroutine.
            createTerminalPaymentIntent(state.value.terminalAmount!!)
        }
    }

    fun handleTerminalBusyModal(show: Boolean, showTerminalPaymentModal: Boolean? = null) {
        // A null argument keeps the payment modal's current visibility, so callers that only
        // toggle the busy modal leave it unchanged.
        val isShowModal = showTerminalPaymentModal ?: state.value.showTerminalPaymentModal

        mutableState.update {
            it.copy(
                showTerminalBusyModal = show,
                showTerminalPaymentModal = isShowModal
            )
        }
    }

    fun resetInfoDuplicated() {
        mutableState.update {
            it.copy(
                existingPhoneNumber = false,
                existingEmailCustomer = false
            )
        }
    }

    internal fun getTerminalReaders() {
        launchDefault(screenModelScope) {
            mutableState.update { it.copy(isGettingReaders = true) }
            val terminalReaders = paymentsRepository.getTerminalReaders(state.value.store.id)
            // Highest id comes first, so the first reader in this order becomes the default
            // selection; an empty list leaves no reader selected.
            val sortedTerminalReaders = terminalReaders.sortedByDescending { it.id }
            mutableState.update {
                it.copy(
                    terminalReaders = sortedTerminalReaders,
                    selectedTerminalReader = if (sortedTerminalReaders.isEmpty()) null else sortedTerminalReaders.first(),
                    isGettingReaders = false
                )
            }
        }
    }

    private fun cancelTerminalAction(readerId: Int) {
        launchDefault(screenModelScope) {
            paymentsRepository.cancelReaderAction(readerId, state.value.store.id, state.value.store.organizationId)
        }
    }

}
