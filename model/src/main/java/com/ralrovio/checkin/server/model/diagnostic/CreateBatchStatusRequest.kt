/*
 * Serializable request made of three required fields: a store id, a status name and an Int color.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class CreateBatchStatusRequest(
    val storeId: Int,
    val name: String,
    val color: Int
)
