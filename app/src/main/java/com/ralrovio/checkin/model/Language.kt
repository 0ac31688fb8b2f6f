/*
 * Wraps a locale string and converts it to and from JSON using the default Json configuration.
 */
package com.ralrovio.checkin.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class Language(val locale: String) {

    companion object {
        private val JSON = Json
        fun serialize(data: Language) = JSON.encodeToString(serializer(), data)

        /**
         * Throws on malformed input.
         */
        fun deserialize(json: String) = JSON.decodeFromString(serializer(), json)
    }
}
