/*
 * Serializable response that pairs one integer store id with an integer ad-coin count.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class GetAdCoinsResponse(
    val storeId: Int,
    val adCoins: Int,
)
