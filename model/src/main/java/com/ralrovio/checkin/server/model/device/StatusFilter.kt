/*
 * Holds a list of status strings, serializable with kotlinx.serialization for use as a filter.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class StatusFilter(val statuses: List<String>)
