/*
 * Serializable device record whose fields other than id, name and colors have defaults; its
 * companion turns a list of color strings into JSON array text and back.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class DeviceModel(
    val id: Int,
    val name: String,
    val brandId: Int = 0,
    val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
    @Serializable
    val colors: List<String>,
    val totalItems: Int = 0,
    val deviceOrder: Int = 1,
) {
    companion object {
        private val JSON = Json.Default
        fun serialize(data: List<String>): String = JSON.encodeToString(data)
        /**
         * Throws a SerializationException if the text is not a JSON array of strings.
         */
        fun deserialize(json: String): List<String> = JSON.decodeFromString(json)
    }
}
