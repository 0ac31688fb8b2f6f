/*
 * Serializable response wrapping a store's review notification settings, which stay null when that
 * field is missing during decoding.
 */
package com.ralrovio.checkin.server.model.review

import com.adcentral.client.model.review.ReviewStoreConfigNotifications

import kotlinx.serialization.Serializable

@Serializable
data class ReviewStoreConfigNotificationsResponse(
    val reviewStoreConfig: ReviewStoreConfigNotifications? = null
)
