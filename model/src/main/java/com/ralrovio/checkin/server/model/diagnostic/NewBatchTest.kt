/*
 * Holds one device's diagnostic test record within a batch, and its companion converts lists of
 * IMEI history entries to and from JSON text.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class NewBatchTest(
    val batchId: String,
    val deviceId: String,
    val deviceType: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val deviceHasIssues: Boolean,
    val deviceGrading: String,
    val deviceCarrierLockStatus: String,
    val comments: String,
    val version: String,
    val imeiStatus: String,
    @Serializable
    val imeiHistory: List<ImeiHistory>,
    val results: TestResponse
) {

    companion object {

        /**
         * Both helpers use this default Json instance, so text from serialize reads back through
         * deserialize.
         */
        private val JSON = Json

        fun serialize(data: List<ImeiHistory>): String {
            return JSON.encodeToString(data)
        }

        fun deserialize(json: String): List<ImeiHistory> {
            // Malformed or mismatched JSON throws a serialization exception rather than returning
            // an empty list.
            return JSON.decodeFromString(json)
        }
    }
}
