/*
 * Holds a single name string, encoded and decoded by kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrganizationRequest(
    val name: String,
)
