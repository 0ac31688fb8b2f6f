/*
 * Serializable status record; every field has a default, so decoding still succeeds when keys are
 * missing.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class BatchStatus(
    val id: Int = 0,
    val storeId: Int = 0,
    val name: String = "",
    val color: Int = 0
)
