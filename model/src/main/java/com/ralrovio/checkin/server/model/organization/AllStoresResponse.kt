/*
 * Wraps a list of Store values in one object that kotlinx.serialization can encode and decode.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class AllStoresResponse(
    val stores: List<Store>,
)
