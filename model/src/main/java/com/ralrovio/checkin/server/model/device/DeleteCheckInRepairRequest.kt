/*
 * Carries one integer identifier, serialized by kotlinx.serialization under the key id.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeleteCheckInRepairRequest(
  val id: Int
)
