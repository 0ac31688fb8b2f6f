package com.ralrovio.checkin.server.model.push

import kotlinx.serialization.Serializable

@Serializable
data class BeamAps(val alert: BeamApsAlert) {
    /**
     * On a key clash the right map wins; extraProperties has no alert key, so alert survives.
     */
    fun toMap(): Map<String, Any> = mapOf("alert" to alert.toMap()) + extraProperties()

    companion object {
        // Fixed flags added to every aps payload next to the alert
        private fun extraProperties(): Map<String, Any> = mapOf(
            "content-available" to 1,
            "mutable-content" to 1,
            "badge" to 1,
            "sound" to "default",
            "interruption-level" to "active",
        )
    }
}
