/*
 * Groups the values for one ticket into a single immutable data class: identifiers, customer and
 * contact, store, device details, reported issues, repair items, free-text notes and payment
 * figures. Every property has a default, so callers can build it with only the named arguments
 * they have and derive changed versions through copy.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBasicInfo

/**
 * Money appears in two forms: total and paymentMethod are preformatted strings, while taxPercent
 * and balanceDue stay Double, so any arithmetic has to use the Double fields. Generated equality
 * compares every property, the lists included.
 */
data class PrintInfoModel(
        val id: String = "",
        val date: String = "",
        val customer: Customer? = null,
        val contact: TicketContact? = null,
        val store: Store = Store(),
        val basicInfo: DeviceBasicInfo? = null,
        val issues: List<String> = emptyList(),
        val repairs: List<TicketInventoryItem> = emptyList(),
        val barCode: String = "",
        val assetLocation: String = "",
        val password: String = "",
        val batteryHealth: String = "",
        val taxPercent: Double = 0.0,
        val untested: String = "",
        val accessories: String = "",
        val comments: String = "",
        val url: String = "",
        val isAndroid: Boolean = false,

        val paymentMethod: String = "",
        val total: String = "",
        val checkins: List<CheckIn> = emptyList(),
        val transactions: List<TicketTransactionItem> = emptyList(),
        val balanceDue: Double = 0.0
)
