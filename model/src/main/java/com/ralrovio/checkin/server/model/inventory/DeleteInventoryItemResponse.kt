/*
 * Serializable response whose whole content is the one Boolean field value.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class DeleteInventoryItemResponse(
    val value: Boolean
)
