/*
 * Serializable response holding optional file content text; it decodes to null when the field is
 * absent.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class GetFileResponse(
    val fileContent: String? = null
)
