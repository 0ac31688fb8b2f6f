/*
 * Groups the values for one device test label, such as identifiers, code contents, contact,
 * customer, store, device info, issues, repairs and battery health, into one immutable value that
 * needs no arguments to construct.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.client.model.core.Contact
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.ralrovio.iosdevicetester.BasicInfoPresentation

/**
 * Every property is non-null with a default, mostly empty strings or lists; the nested Contact,
 * Customer and Store defaults use zeros, empty strings and, for Store, some nulls, with Customer's
 * fourth argument set to "1".
 */
data class AutomaticTestLabelPresentation (
    val id:String="",
    val date:String="",
    val qrCode:String="",
    val contact: Contact=Contact("","",""),
    val customer: Customer=Customer(0,0,"","1",""),
    val store: Store=Store(0,0,null,null,"","",null,"","",null,"",null,null,"",""),
    val basicInfo: BasicInfoPresentation=BasicInfoPresentation(),
    val issues: List<String> = emptyList(),
    val repairs: List<String> = emptyList(),
    val barCode:String="",
    val assetLocation:String="",
    val password:String="",
    val batteryHealth:String=""
)
