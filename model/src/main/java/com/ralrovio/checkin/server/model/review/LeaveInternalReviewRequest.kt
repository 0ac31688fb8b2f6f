/*
 * Serializable wrapper around a list of StoreNotificationData, so that element type needs its own
 * kotlinx serializer.
 */
package com.ralrovio.checkin.server.model.review

import com.adcentral.client.model.review.StoreNotificationData
import kotlinx.serialization.Serializable

@Serializable
data class LeaveInternalReviewRequest(
    val storeNotifications: List<StoreNotificationData>
)
