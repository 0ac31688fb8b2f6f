/*
 * Serializable pair of required strings, storeAddress and storeName, both of which must be present
 * when decoding.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailStoreData(
    val storeAddress: String,
    val storeName: String
)
