/*
 * Serializable request carrying one file path string and nothing else.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class GetFileRequest(
    val filePath: String,
)
