/*
 * Serializable payload wrapping a vendor list under the key vendors.
 */
package com.ralrovio.checkin.server.model.vendor

import kotlinx.serialization.Serializable

@Serializable
data class VendorSearchResponse(
    val vendors: List<Vendor>,
)
