/*
 * Serializable response body carrying the list of device brands that were found.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceBrandsResponse(
    val brands: List<DeviceBrand>
)
