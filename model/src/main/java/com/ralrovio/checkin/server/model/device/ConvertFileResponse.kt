/*
 * Serializable response holding the converted file as a string, which is written under the name
 * fileConverted rather than fileBase64.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConvertFileResponse(
    @SerialName("fileConverted")
    val fileBase64: String
)
