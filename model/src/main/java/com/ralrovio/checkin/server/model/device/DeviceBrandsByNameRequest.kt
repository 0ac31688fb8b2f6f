/*
 * Serializable request body carrying the list of brand names to look up.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceBrandsByNameRequest (
    val brandsName: List<String>
)
