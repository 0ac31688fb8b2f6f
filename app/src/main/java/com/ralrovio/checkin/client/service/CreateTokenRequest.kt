/*
 * Serializable body holding one optional store id, which is null when not given.
 */
package com.ralrovio.checkin.client.service

import kotlinx.serialization.Serializable

@Serializable
data class CreateTokenRequest(
    val storeId: Int? = null,
)
