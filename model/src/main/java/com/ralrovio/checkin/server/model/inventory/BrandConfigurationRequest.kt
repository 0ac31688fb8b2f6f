/*
 * Serializable payload holding a list of integer brand ids; empty or duplicate lists are accepted
 * unchecked.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class BrandConfigurationRequest(
    val brandIds: List<Int>
)
