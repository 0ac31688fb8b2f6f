/*
 * Serializable message whose only field is an integer storeId.
 */
package com.ralrovio.checkin.server.model.replycentral

import kotlinx.serialization.Serializable

@Serializable
data class RefreshAccountPages(
    val storeId: Int
)
