/*
 * Serializable description of a store's printer, including its connection state and icon.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInPrinter(
    val id: Int,
    val storeId: Int,
    val name: String,
    val connected: Boolean,
    val icon: String
)
