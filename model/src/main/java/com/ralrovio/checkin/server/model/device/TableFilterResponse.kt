/*
 * Converts a table filter holding either status values or date values to and from JSON, with both
 * companion functions sharing one default Json instance.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
sealed class TableFilterResponse {
    @Serializable
    @SerialName("Status")
    data class Status(val values: StatusFilter) : TableFilterResponse()

    @Serializable
    @SerialName("Date")
    data class Date(val values: DateFilter) : TableFilterResponse()

    companion object {
        private val JSON = Json

        fun serialize(data: TableFilterResponse): String {
            return JSON.encodeToString(TableFilterResponse.serializer(), data)
        }

        fun deserialize(json: String): TableFilterResponse {
            return JSON.decodeFromString(TableFilterResponse.serializer(), json)
        }
    }
}
