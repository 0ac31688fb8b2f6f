/*
 * Serializable request holding one required id string with no default.
 */
package com.ralrovio.checkin.server.model.vendor

import kotlinx.serialization.Serializable

@Serializable
data class FindBatchRequest(
    val id: String
)
