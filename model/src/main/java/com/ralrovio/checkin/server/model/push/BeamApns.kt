/*
 * Holds a Beam's APNs section; its toMap nests the aps map and leaves out data when it is null.
 */
package com.ralrovio.checkin.server.model.push

import kotlinx.serialization.Serializable

@Serializable
data class BeamApns(
    val aps: BeamAps,
    val data: Map<String, String>? = null
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "aps" to aps.toMap(),
        "data" to data
    ).filterValues { it != null }
}
