/*
 * Carries a list of integer store ids as a kotlinx-serializable request payload.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class GetStoresByIdRequest(
    val storeIds: List<Int>,
)
