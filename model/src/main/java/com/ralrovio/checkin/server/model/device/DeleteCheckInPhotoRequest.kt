/*
 * Carries one integer photo identifier, serialized by kotlinx.serialization as checkInPhotoId.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeleteCheckInPhotoRequest(
  val checkInPhotoId: Int
)
