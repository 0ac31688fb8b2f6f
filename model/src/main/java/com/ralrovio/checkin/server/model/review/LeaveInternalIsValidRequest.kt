/*
 * Serializable data class carrying one recipient ID string, encoded and decoded through
 * kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class LeaveInternalIsValidRequest(
    val recipientId: String
)
