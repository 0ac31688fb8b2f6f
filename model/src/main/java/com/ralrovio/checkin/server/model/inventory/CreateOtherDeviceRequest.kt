/*
 * Serializable payload with a store id and a device name that defaults to empty.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class CreateOtherDeviceRequest(
    val storeId: Int, val deviceName: String = ""
)
