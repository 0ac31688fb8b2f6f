/*
 * Serializable date range keyed by a SearchFilters id; isValidDate is true unless a value is
 * supplied.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class DateFilter(
    val id: SearchFilters,
    val startDate: Instant,
    val endDate: Instant,
    val isValidDate: Boolean = true
)
