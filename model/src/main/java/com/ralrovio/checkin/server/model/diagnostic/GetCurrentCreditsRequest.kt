/*
 * Serializable request that names one resource by its integer id and its
 * DiagnosticCreditResourceType, so both are needed to pick the resource.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.organization.DiagnosticCreditResourceType

import kotlinx.serialization.Serializable

@Serializable
data class GetCurrentCreditsRequest(
    val resourceId: Int,
    val resourceType: DiagnosticCreditResourceType
)
