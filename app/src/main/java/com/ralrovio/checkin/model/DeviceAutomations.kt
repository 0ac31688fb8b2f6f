/*
 * Holds nullable automation flags with an optional batch id, and converts lists of them to and
 * from JSON.
 */
package com.ralrovio.checkin.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class DeviceAutomations(
    val batchId: String? = null,
    val printAfterDiagnostic: Boolean? = null,
    val activateWhenConnect: Boolean? = null,
    val factoryResetAfterDiagnostic: Boolean? = null
) {

    companion object {
        private val JSON = Json

        /**
         * Default Json settings leave out properties still at their null defaults.
         */
        fun serialize(data: List<DeviceAutomations>): String =
            JSON.encodeToString(
                ListSerializer(DeviceAutomations.serializer()),
                data
            )

        /**
         * Malformed JSON or undeclared keys make this throw rather than return a partial list.
         */
        fun deserialize(json: String): List<DeviceAutomations> =
            JSON.decodeFromString(
                ListSerializer(DeviceAutomations.serializer()),
                json
            )
    }
}
