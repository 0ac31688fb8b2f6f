/*
 * Serializable payload carrying a single install id as a string.
 */
package com.ralrovio.checkin.server.model.install

import kotlinx.serialization.Serializable

@Serializable
data class InstallDeleteRequest(
    val installId: String
)
