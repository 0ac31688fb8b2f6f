/*
 * Serializable payload pairing a store id with old and new status ids.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInReplaceStatus(
    val storeId: Int,
    val oldStatusId: Int,
    val newStatusId: Int,
)
