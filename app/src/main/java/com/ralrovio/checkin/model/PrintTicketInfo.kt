/*
 * Bundles everything needed to print one check-in ticket into a single immutable value. Only uuid,
 * date, store, ticketUrl and balanceDue must be given. Every other property has a fallback: an
 * empty list, null, 0.0 tax, or NONE for the discount type.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StorePrinterSettings

/**
 * Being a data class, equality and copy() cover all fourteen properties. Two tickets with the same
 * values therefore compare equal.
 */
data class PrintTicketInfo(
    val uuid: String,
    val date: String,
    val customer: Customer? = null,
    val contact: TicketContact? = null,
    val checkins: List<CheckIn> = listOf(),
    val store: Store,
    val repairs: List<TicketInventoryItem> = listOf(),
    val taxPercent: Double = 0.0,
    val ticketUrl: String,
    val transactions: List<TicketTransactionItem> = listOf(),
    val discount: Double? = null,
    val discountType: CheckinDiscountTypes = CheckinDiscountTypes.NONE,
    val balanceDue: Double,
    val storePrinterSettings: StorePrinterSettings? = null
)
