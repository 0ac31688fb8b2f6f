/*
 * Applies the entered discount as a fixed amount, capped at the item subtotal, and pushes it to
 * the model.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.State
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.ralrovio.checkin.base.format2Decimals

fun ticketCartDiscountAmount(
    model: TicketsSummaryScreenModel,
    state: State<TicketsSummaryScreenModel.State>
) {
    val total = state.value.itemSubtotal
    // A null input counts as 0.0 for the cap test. With a subtotal of 40, an input of 50 becomes
    // 40, 30 stays 30, and null stays null.
    val amount = if ((
            state.value.discountEditionAmount?.toDouble()
                ?: 0.0
        ) > total
    ) total else state.value.discountEditionAmount?.toDouble()
    // The model receives the formatted text first, then the numeric amount, then the discount
    // type.
    model.handleEditionDiscount(amount?.format2Decimals())
    model.changeDiscountAmount(amount)
    model.setDiscountType(CheckinDiscountTypes.AMOUNT)
}
