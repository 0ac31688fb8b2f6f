/*
 * Pairs a numeric id with a display name as a kotlinx-serializable value.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class StatusFrequencyTime(val id: Int, val displayName: String)
