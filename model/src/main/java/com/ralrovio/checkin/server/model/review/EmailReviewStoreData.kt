/*
 * Serializable record of a store's name, email, phone and address, all required strings.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class EmailReviewStoreData(
    val name: String,
    val email: String,
    val phone: String,
    val address: String,
)
