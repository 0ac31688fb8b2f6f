/*
 * Carries a push alert's title and body, which toMap turns into BeamAps's nested alert entry.
 */
package com.ralrovio.checkin.server.model.push

import kotlinx.serialization.Serializable

@Serializable
data class BeamApsAlert(
    val title: String,
    val body: String,
) {
    fun toMap(): Map<String, Any> = mapOf(
        "title" to title,
        "body" to body
    )
}
