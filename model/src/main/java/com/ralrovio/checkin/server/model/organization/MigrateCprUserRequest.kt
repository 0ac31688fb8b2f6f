/*
 * Serializable request with a single email field that has no default.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class MigrateCprUserRequest(
    val email :String
)
