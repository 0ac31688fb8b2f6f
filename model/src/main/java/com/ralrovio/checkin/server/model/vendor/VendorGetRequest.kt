/*
 * Carries only the id of the vendor to fetch, serialized as a single vendorId field.
 */
package com.ralrovio.checkin.server.model.vendor

import kotlinx.serialization.Serializable

@Serializable
data class VendorGetRequest(
    val vendorId: Int,
)
