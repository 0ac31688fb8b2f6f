/*
 * Serializable request carrying a list of Int stores and a DateFilter; stores may be omitted and
 * decodes as empty, but totalsDateFilter has no default and is required.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.device.DateFilter
import kotlinx.serialization.Serializable

@Serializable
data class GetUserStoreInfoRequest(
    val stores: List<Int> = emptyList(),
    val totalsDateFilter: DateFilter
)
