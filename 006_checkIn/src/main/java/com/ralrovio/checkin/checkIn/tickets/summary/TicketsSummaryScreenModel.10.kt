package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.roundTo2Decimals
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    private val organizationRepository: OrganizationRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(TicketsSummaryScreenModel.State()) {

    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun onValidateTaxChange(value: String) {
        val taxPercent = value.replace("%", "").toDoubleOrNull()
        // Only 0 to just under 100 is accepted. Other or unparsable input leaves the state
        // untouched.
        if (taxPercent == null || !(taxPercent >= 0 && taxPercent < 100)) return
        mutableState.update {
            it.copy(
                isEditingTax = true,
                editableTax = taxPercent,
            )
        }
    }

    fun onCancelTaxChange() {
        mutableState.update {
            it.copy(
                isEditingTax = false,
                editableTax = state.value.store.taxes ?: 0.0,
            )
        }
    }

    fun updateStoreTax() {
        launchDefault(screenModelScope) {
            try {
                // The store is saved and announced before the ticket. If the ticket update throws,
                // the store keeps the new rate while editing stays open and an error is shown.
                organizationRepository.updateStoreTaxes(
                    storeId = state.value.store.id,
                    tax = state.value.editableTax ?: 0.0,
                )
                eventsMutableFlow.emit(
                    Events.OnUpdateStore(
                        store = state.value.store.copy(
                            taxes = state.value.editableTax ?: 0.0,
                        ),
                    ),
                )
                val ticketUpdated = state.value.ticket.copy(
                    taxes = state.value.editableTax,
                )
                checkinsRepository.updateCheckinTicket(
                    checkInTicket = ticketUpdated,
                )
                mutableState.update {
                    it.copy(
                        store = state.value.store.copy(
                            taxes = state.value.editableTax,
                        ),
                        taxes = state.value.editableTax,
                        isEditingTax = false,
                        ticket = ticketUpdated
                    )
                }
                // This runs after the state update because it reads the new ticket rate from the
                // state.
                getTicketTotals()
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        description = "",
                        type = NotificationType.ERROR,
                    )
                )
            }
        }
    }

    private fun getTicketTotals() {
        launchDefault(screenModelScope) {
            var ticketSubtotal = 0.00
            var totalTaxes = 0.00
            var ticketDiscountTotal = 0.00
            var totalAmount = 0.00
            // This sum is unrounded, while item prices are rounded, so the last item's remainder
            // also absorbs that difference.
            state.value.ticketInventoryItems.forEach {
                totalAmount += it.unitPrice * it.quantity
            }
            var totalDiscountSoFar = 0.00
            state.value.ticketInventoryItems.forEachIndexed { index, it ->
                val itemPrice = roundTo2Decimals(it.unitPrice * it.quantity)
                // The last item takes the remainder, so the item discounts add up to the whole discount.
                val discountApplied = when (state.value.discountType) {
                    CheckinDiscountTypes.NONE -> 0.00
                    CheckinDiscountTypes.PERCENT -> {
                        val itemDiscount = itemPrice * ((state.value.discountAmount ?: 0.00) / 100)
                        // For the last item, the percent is applied to the whole ticket minus what
                        // earlier items already took, so rounding drift lands there. Example:
                        // three items at 1.00 and 33.33% give 0.33, 0.33 and then 0.9999 - 0.66 =
                        // 0.34, summing to 1.00.
                        if (index == state.value.ticketInventoryItems.lastIndex) {
                            roundTo2Decimals(
                                value = totalAmount * ((state.value.discountAmount ?: 0.00) / 100) - totalDiscountSoFar
                            )
                        } else {
                            roundTo2Decimals(itemDiscount).also {
                                totalDiscountSoFar += it
                            }
                        }
                    }

                    CheckinDiscountTypes.AMOUNT -> {
                        // A zero total would make the share a division by zero, so every item gets
                        // no discount.
                        val itemDiscount = if (totalAmount == 0.0) {
                            0.00
                        } else {
                            roundTo2Decimals(
                                value = (itemPrice / totalAmount) *
                                    (state.value.discountAmount ?: 0.00),
                            )
                        }
                        // The remainder is left unrounded here and rounded at the shared step
                        // below.
                        if (index == state.value.ticketInventoryItems.lastIndex) {
                            (state.value.discountAmount ?: 0.00) - totalDiscountSoFar
                        } else {
                            roundTo2Decimals(itemDiscount).also {
                                totalDiscountSoFar += it
                            }
                        }
                    }
                }
                val roundedDiscount = roundTo2Decimals(discountApplied)
                ticketDiscountTotal += roundedDiscount

                if (it.includeTax) {
                    ticketSubtotal += itemPrice
                    // Tax is charged on the price after this item's discount, and each item's tax
                    // is rounded before summing.
                    val itemTotalBeforeTax = itemPrice - roundedDiscount
                    // The ticket's own rate wins over the store rate. When both are null, the item
                    // adds no tax.
                    val itemTaxes = (state.value.ticket.taxes ?: state.value.store.taxes)
                        ?.let { itemTotalBeforeTax * (it / 100) }
                    totalTaxes += itemTaxes?.let { roundTo2Decimals(it) } ?: 0.00
                } else {
                    // Untaxed items still count in the subtotal and take their discount share.
                    ticketSubtotal += itemPrice
                }
            }
            mutableState.update {
                it.copy(
                    discountTotal = roundTo2Decimals(ticketDiscountTotal),
                    ticketSubtotal = roundTo2Decimals(ticketSubtotal),
                    totalBeforeTaxes = roundTo2Decimals(ticketSubtotal - ticketDiscountTotal),
                    totalAmount = roundTo2Decimals(totalTaxes + ticketSubtotal - ticketDiscountTotal),
                    totalTaxes = roundTo2Decimals(totalTaxes),
                )
            }
        }
    }
}
