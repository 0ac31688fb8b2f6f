/*
 * Serializable response body that wraps a single Vendor under the key "vendor".
 */
package com.ralrovio.checkin.server.model.vendor

import kotlinx.serialization.Serializable

@Serializable
data class VendorGetResponse(
    val vendor: Vendor
)
