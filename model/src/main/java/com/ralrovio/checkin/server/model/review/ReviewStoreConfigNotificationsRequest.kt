/*
 * Serializable request with one store's review notification settings; omitted fields default to
 * email on, SMS off, 250 recipient clients and a delay of 30.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class ReviewStoreConfigNotificationsRequest(
    val storeId: Int,
    val allowEmail: Boolean = true,
    val allowSms: Boolean = false,
    val recipientClientsLimit: Int = 250,
    val delayReviewRequestTime: Int = 30
)
