/*
 * Serializable response that wraps a single DeviceBrand under the brand key.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class UpdateBrandResponse(val brand: DeviceBrand)
