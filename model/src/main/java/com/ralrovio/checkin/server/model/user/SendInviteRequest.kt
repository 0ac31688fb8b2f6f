/*
 * Serializable invite payload holding an email, a store id and a permission list of checkin
 * feature types.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import kotlinx.serialization.Serializable

@Serializable
data class SendInviteRequest(
    val email: String,
    val storeId: Int,
    val permissions: List<CheckinFeatureTypes>,
)
