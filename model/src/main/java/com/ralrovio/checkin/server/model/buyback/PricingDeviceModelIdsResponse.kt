/*
 * Wraps a list of integer model ids in a kotlinx-serializable object.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class PricingDeviceModelIdsResponse(val modelIds: List<Int>)
