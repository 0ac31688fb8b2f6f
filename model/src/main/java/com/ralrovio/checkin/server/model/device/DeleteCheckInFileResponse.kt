/*
 * Wraps a single Boolean result, serialized by kotlinx.serialization under the key response.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeleteCheckInFileResponse(
  val response: Boolean
)
