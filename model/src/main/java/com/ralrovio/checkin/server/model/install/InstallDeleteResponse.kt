/*
 * Serializable reply that carries a single Boolean success flag for an install deletion.
 */
package com.ralrovio.checkin.server.model.install

import kotlinx.serialization.Serializable

@Serializable
data class InstallDeleteResponse(
    val success: Boolean
)
