package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

class TicketsSummaryScreenModel(
    internal val checkinsRepository: CheckInRepository
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()){

    fun setSelectedEmail(value: String) {
        mutableState.update { currentState ->
            currentState.copy(
                selectedEmail = value
            )
        }
    }

    fun setSelectedPhoneCode(value: String) {
        mutableState.update { currentState ->
            currentState.copy(
                selectedPhoneCode = value
            )
        }
    }

    fun setSelectedPhoneNumber(value: String) {
        mutableState.update { currentState ->
            currentState.copy(
                selectedPhoneNumber = value
            )
        }
    }


    fun onSendDigitalTicket(url: String? = null) {
        //Only if it is a valid email.
        val currentState = state.value
        var isValidEmail = currentState.isValidEmail()
        // Sending proceeds only when the email check gives SUCCESS or NONE. Any other status
        // returns before anything is sent and leaves the dialog state untouched.
        if (isValidEmail != ErrorStatus.SUCCESS && isValidEmail != ErrorStatus.NONE) return
        // The coroutine reads the currentState snapshot taken above, so edits made after this call
        // do not change what is sent.
        launchDefault(screenModelScope){
            checkinsRepository.sendDigitalTicket(
                storeId = currentState.store.id,
                customerEmail = currentState.selectedEmail,
                customerPhoneCode = currentState.selectedPhoneCode,
                customerPhoneNumber = currentState.selectedPhoneNumber,
                paymentMethod = currentState.paymentMethodSelected,
                shouldShare = currentState.sendDigitalTicketOrigin == DigitalTicketOrigin.SHARE,
                loadedFromSession = currentState.sendDigitalTicketOrigin == DigitalTicketOrigin.SESSION,
                checkInTicketUuid = currentState.ticket.uuid,
                actualUrl = url.orEmpty()
            )
            // The activity entry is built only after sendDigitalTicket returns, using the same
            // contact fields that were sent.
            val newFeed = TicketActivityFeed.LinkShared(
                id = 0,
                storeId = currentState.store.id,
                sellerUserId = currentState.user.id,
                checkInTicketId = currentState.ticket.id,
                createdAt = Clock.System.now(),
                email = currentState.selectedEmail,
                phoneNumber = currentState.selectedPhoneNumber,
                phoneCode = currentState.selectedPhoneCode,
            )
            checkinsRepository.createTicketActivityFeed(newFeed)
            // Reloads the feed so the new LinkShared entry appears.
            fetchActivityFeed(0)
        }
        mutableState.update {
            it.copy(sendLinkDialog = false, onClearSendLinkPopup = true)
        }
        handleSendPaymentLink(false)
    }

    fun onHandleDiscount(value: Boolean, discountType: CheckinDiscountTypes) {
        mutableState.update {
            it.copy(discountPopup = value, discountType = discountType)
        }
    }

    fun setDiscountType(value: CheckinDiscountTypes) {
        mutableState.update {
            it.copy(discountType = value)
        }
    }

    /**
     * Example: items 2 × 10.0 and 1 × 5.0 give a subtotal of 25.0, and a value of 20 gives a
     * discount of 5.0. A null value gives 0.0 but stores discountAmount as null.
     */
    fun changeDiscountAmount(value: Double?): Double {
        val subTotalAmount = state.value.ticketInventoryItems.fold(0.0) { acc, item ->
            acc + item.unitPrice * item.quantity
        }
        // value is a percentage of the subtotal
        val discount : Double =
            subTotalAmount.times((value ?: 0.0).div(100) )
        mutableState.update {
            it.copy(discountAmount = value, discount = discount )
        }
        return discount
    }

    /**
     * The ticket is read before the update, so the repository write uses the id held at call time.
     */
    fun removeDiscount() {
        val ticket = state.value.ticket
        mutableState.update {
            it.copy(
                ticket = it.ticket.copy(
                    discount = null,
                    discountType = CheckinDiscountTypes.NONE
                ),
                discountAmount = null,
                discountType = CheckinDiscountTypes.NONE,
                discountPopup = false,
                discountInput = null
            )
        }
        // Totals are recomputed from the already-cleared local state before the cleared discount
        // is persisted.
        launchDefault(screenModelScope) {
            getTicketTotals()
            checkinsRepository.updateCheckinTicketDiscount(
                ticketId = ticket.id,
                discountType = CheckinDiscountTypes.NONE,
                discount = null
            )
        }
    }

    /**
     * Restores the discount saved on the ticket into the editing fields, discards the typed input
     * and recomputes the totals.
     */
    fun cancelDiscountEdition() {
        val savedTicketDiscount = state.value.ticket.discount
        val savedTicketDiscountType = state.value.ticket.discountType
        mutableState.update {
            it.copy(
                discountPopup = false,
                discountAmount = savedTicketDiscount,
                discountType = savedTicketDiscountType,
                discountInput = null
            )
        }
        getTicketTotals()
    }

}
