/*
 * Serializable reply carrying logo file bytes as nullable Base64 text.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class OrganizationLogoResponse(
 val fileBytesBase64: String?,
)
