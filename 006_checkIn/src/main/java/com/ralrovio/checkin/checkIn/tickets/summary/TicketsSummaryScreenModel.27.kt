package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.coroutines.launchDefault
import java.awt.Desktop
import java.net.URI
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    private val paymentsRepository: PaymentsRepository
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    fun saveDiscount() {
        // The coroutine works on the state as it was when the save was requested
        val state = this.state.value
        screenModelScope.launchDefault {
            getTicketTotals()

            when (state.discountType) {
                // No repository write happens here; only the totals refresh above runs.
                CheckinDiscountTypes.NONE -> {}

                CheckinDiscountTypes.PERCENT -> {
                    val discountAmount =
                        if (state.discountAmount ?: 0.0 > 100) 100.0 else state.discountAmount
                    val discount = changeDiscountAmount(discountAmount)

                    // The clamped value is shown before the repository write. If that write
                    // throws, the ticket and `isLoading` updates below never run.
                    mutableState.update { currentState ->
                        currentState.copy(discountAmount = discountAmount, discount = discount)
                    }

                    checkinsRepository.updateCheckinTicketDiscount(
                        ticketId = state.ticket.id,
                        discountType = CheckinDiscountTypes.PERCENT,
                        discountAmount = discountAmount,
                    )

                    // The ticket copy mirrors what was just persisted, so the totals recalculated
                    // next see the new discount.
                    mutableState.update { currentState ->
                        currentState.copy(
                            ticket = currentState.ticket.copy(
                                discountAmount = discountAmount,
                                discountType = CheckinDiscountTypes.PERCENT,
                            ),
                            isLoading = false
                        )
                    }
                    getTicketTotals()
                }

                CheckinDiscountTypes.AMOUNT -> {
                    // The cap uses the subtotal from the snapshot taken at the request, not totals
                    // refreshed by the earlier `getTicketTotals()`. For example, a subtotal of 40
                    // and an amount of 55 saves 40.
                    val itemSubtotal = state.itemSubtotal
                    // A fixed discount can't exceed the item subtotal
                    val discountAmount =
                        if (state.discountAmount ?: 0.0 > itemSubtotal) itemSubtotal else state.discountAmount

                    mutableState.update { currentState ->
                        currentState.copy(discountAmount = discountAmount, discount = discountAmount ?: 0.0)
                    }

                    checkinsRepository.updateCheckinTicketDiscount(
                        ticketId = state.ticket.id,
                        discountType = CheckinDiscountTypes.AMOUNT,
                        discountAmount = discountAmount,
                    )

                    mutableState.update { currentState ->
                        currentState.copy(
                            ticket = currentState.ticket.copy(
                                discountAmount = discountAmount,
                                discountType = CheckinDiscountTypes.AMOUNT
                            ),
                            isLoading = false
                        )
                    }
                    getTicketTotals()
                }
            }
        }
    }

    fun setStripeAccountModal(value: Boolean){
        val state = this.state.value
        // Showing the modal waits for the account status, but hiding it takes effect at once.
        if (value) {
            screenModelScope.launchDefault {
                val response = paymentsRepository.getStripeAccountStatus(
                    storeId = state.store.id,
                    organizationId = state.store.organizationId
                )
                mutableState.update { currentState ->
                    currentState.copy(
                        isLoadingStripeStatus = false,
                        stripeStatus = response.stripeStatus,
                        showStripeAccountModal = true,
                        stripeAccountId = response.accountId
                    )
                }
            }
        } else {
            mutableState.update { currentState -> currentState.copy(showStripeAccountModal = value) }
        }
    }

    fun createStripeAccount(){
        val state = this.state.value
        screenModelScope.launchDefault {
            val link = paymentsRepository.createStripeAccount(
                storeId = state.store.id,
                organizationId = state.store.organizationId
            )
            // Open the onboarding link in the system browser
            if (link != null && !link.isBlank()) {
                val desktop = Desktop.getDesktop()
                desktop.browse(URI(link))
            }
        }
        // This runs without waiting for the link, so the modal closes before the browser opens.
        mutableState.update { currentState ->
            currentState.copy(showStripeAccountModal = false)
        }
    }
}
