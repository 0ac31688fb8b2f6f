/*
 * Filter kinds, each paired with a label for display; kotlinx.serialization encodes the constant
 * name, not displayName.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
enum class FilterType(val displayName: String) {
    DATE("Date"),
    STATUS("Status"),
}
