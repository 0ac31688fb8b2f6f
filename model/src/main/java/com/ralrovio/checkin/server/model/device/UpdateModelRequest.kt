/*
 * Serializable payload pairing a model id with its new name and colors.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class UpdateModelRequest(val name: String, val modelId: Int, val colors: List<String>)
