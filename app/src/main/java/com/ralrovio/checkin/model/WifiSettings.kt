/*
 * Holds an optional network name and password that the companion converts to and from JSON using
 * the default kotlinx Json configuration.
 */
package com.ralrovio.checkin.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class WifiSettings(
    val ssid: String? = null,
    val password: String? = null,
) {
    companion object {
        private val JSON = Json

        fun serialize(data: WifiSettings): String {
            return JSON.encodeToString(data)
        }

        /**
         * Keys missing from the input fall back to null, while malformed JSON or unknown keys make
         * decoding throw.
         */
        fun deserialize(json: String): WifiSettings {
            return JSON.decodeFromString(json)
        }
    }
}
