/*
 * Immutable value holder for a store's contact details and its customer phone list.
 */
package com.ralrovio.checkin.server.model.organization

data class StoreInfo (
    val storeName: String,
    val email: String,
    val phoneNumber: String,
    val address: String,
    val customerPhoneList: List<String>
)
