/*
 * Serializable request with a single string field for file content and no extensions.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class ConvertHeicFileRequest(
    val fileContent: String
)
