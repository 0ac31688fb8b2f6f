/*
 * Extension functions that turn payment types and check-in payment statuses into localized string
 * resources, plus a numeric rank for each status. Each refund payment type shares the label of its
 * base type, so the two cannot be told apart by label alone. Most labels come from AR, but OTHER
 * and CANCELED come from MR. Because each when has no else branch, adding a constant to either
 * enum stops compilation until it is mapped here.
 */
package com.ralrovio.checkin.model.checkIn

import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.payment.PaymentTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import dev.icerock.moko.resources.StringResource

/**
 * Maps paired constants to one resource, for example CARD and CARD_REFUND both give
 * AR.strings.card.
 */
fun PaymentTypes.getDescription(): StringResource{
    return when(this){
        PaymentTypes.CASH,
        PaymentTypes.CASH_REFUND ->{
            AR.strings.cash
        }
        PaymentTypes.CARD,
        PaymentTypes.CARD_REFUND -> {
            AR.strings.card
        }
        PaymentTypes.PAYPAL,
        PaymentTypes.PAYPAL_REFUND ->{
            AR.strings.paypal
        }
        PaymentTypes.LINK,
        PaymentTypes.LINK_REFUND ->{
            AR.strings.link
        }
        PaymentTypes.TRANSFER,
        PaymentTypes.TRANSFER_REFUND ->{
            AR.strings.wire_ach
        }
        PaymentTypes.CHECK,
        PaymentTypes.CHECK_REFUND ->{
            AR.strings.check
        }
        PaymentTypes.OTHER,
        PaymentTypes.OTHER_REFUND ->{
            MR.strings.other
        }
    }
}

/**
 * Each status maps to its own resource, with CANCELED the only one taken from MR.
 */
fun CheckinPaymentStatus.getDescription(): StringResource{
    return when(this){
        CheckinPaymentStatus.PARTIALLY_PAID ->{
            AR.strings.partially_paid
        }
        CheckinPaymentStatus.PAID ->{
            AR.strings.paid
        }
        CheckinPaymentStatus.REFUNDED ->{
            AR.strings.refunded
        }
        CheckinPaymentStatus.ORDER ->{
            AR.strings.order
        }
        CheckinPaymentStatus.INVOICE ->{
            AR.strings.invoice
        }
        CheckinPaymentStatus.CANCELED ->{
            MR.strings.cancelled
        }
    }
}

/**
 * Gives each status a distinct rank from 1 to 6, so sorting ascending by it yields ORDER, INVOICE,
 * PARTIALLY_PAID, REFUNDED, PAID, CANCELED.
 */
fun CheckinPaymentStatus.getOrder(): Int{
    return when(this){
        CheckinPaymentStatus.PARTIALLY_PAID ->{
            3
        }
        CheckinPaymentStatus.PAID ->{
            5
        }
        CheckinPaymentStatus.REFUNDED ->{
            4
        }
        CheckinPaymentStatus.ORDER ->{
            1
        }
        CheckinPaymentStatus.INVOICE ->{
            2
        }
        CheckinPaymentStatus.CANCELED ->{
            6
        }
    }
}
