/*
 * Serializable request that carries a list of integer store values, which may be empty.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class GetAdCoinsRequest(
    val stores: List<Int>,
)
