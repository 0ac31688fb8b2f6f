/*
 * Holds one path string, serialized by kotlinx.serialization under the key path.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeleteCheckInFileRequest(
  val path: String
)
