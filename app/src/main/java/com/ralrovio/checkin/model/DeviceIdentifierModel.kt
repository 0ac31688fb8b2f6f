/*
 * Bundles identifying and contact details for a device; every property has a default, so an
 * instance can be built with no arguments.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.core.Customer

data class DeviceIdentifierModel(
    val id: String = "",
    val customer: Customer = Customer(0, 0, "", "1", ""),
    val contact: TicketContact = TicketContact(0, 0, "", "", ""),
    val date: String = "",
    val deviceModel: String = "",
    val time: String = ""
)
