/*
 * A search-result record whose fields all have defaults, so it can be built from partial data.
 */
package com.ralrovio.checkin.model

/**
 * As a data class, equality and copy work over all eight fields.
 */
data class SearchItem(
    val id: Int = 0,
    val name: String = "",
    val mobilePhoneCode: String = "",
    val mobilePhoneNumber: String = "",
    val contactPhoneCode: String = "",
    val contactPhoneNumber: String = "",
    val email: String = "",
    val title: String = ""
)
