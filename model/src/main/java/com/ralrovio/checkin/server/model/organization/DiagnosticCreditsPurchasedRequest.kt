/*
 * Serializable payload pairing a resource id and its kind with a purchased credit count.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticCreditsPurchasedRequest(
    val resourceId: Int,
    val resourceType: DiagnosticCreditResourceType,
    val creditsPurchased: Int
)
