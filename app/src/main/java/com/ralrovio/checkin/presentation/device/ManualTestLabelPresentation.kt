/*
 * Holds a manual test label's values in an immutable data class, so changes go through copy();
 * every field has a default: empty strings, an empty repairs list, or fixed Contact, Customer and
 * Store values.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.client.model.core.Contact
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store

data class ManualTestLabelPresentation(
    val id: String = "",
    val date: String = "",
    val qrCode: String = "",
    val contact: Contact = Contact("", "", ""),
    val customer: Customer = Customer(0, 0, "", "1", ""),
    val store: Store = Store(),
    val manualCheckInInfo: ManualCheckInPresentation = ManualCheckInPresentation(),
    val barCode: String = "",
    val repairs: List<String> = emptyList(),
    val assetLocation: String = "",
    val password: String = "",
    val batteryHealth: String = ""
)
