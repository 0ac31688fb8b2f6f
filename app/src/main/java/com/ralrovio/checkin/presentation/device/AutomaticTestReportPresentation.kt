/*
 * Holds the fields of an automatic test report as one immutable value. Every field has a default
 * (empty strings, empty lists, false, or placeholder Contact, Customer, Store and
 * BasicInfoPresentation objects), so an instance can be built with no arguments. Amounts, tax and
 * totals are kept as strings, so no arithmetic or formatting is done here.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.client.model.core.Contact
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.ralrovio.iosdevicetester.BasicInfoPresentation

/**
 * Because this is a data class, equality, hashing and copy() cover all constructor fields, so a
 * caller can change one field with copy() and keep the rest.
 */
data class AutomaticTestReportPresentation(
    val id: String = "",
    val date: String = "",
    val qrCode: String = "",
    val contact: Contact = Contact("", "", ""),
    val customer: Customer = Customer(0, 0, "","1",""),
    val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
    val basicInfo: BasicInfoPresentation = BasicInfoPresentation(),
    val issues: List<String> = emptyList(),
    val repairs: List<String> = emptyList(),
    val repairsUnitPrice: List<String> = emptyList(),
    val repairsTax: List<String> = emptyList(),
    val repairsQuantity: List<String> = emptyList(),
    val repairsSubTotal: List<String> = emptyList(),
    val barCode: String = "",
    val password: String = "",
    val batteryHealth: String = "",
    val assetLocation: String = "",
    val subTotal: String = "",
    val taxPercent: String = "",
    val tax: String = "",
    val total: String = "",
    val untested: String = "",
    val accessories: String = "",
    val comments: String = "",
    val deviceUntested: Boolean = false
)
