/*
 * Holds one receipt line as text or QR with style options, and converts lists of such lines to and
 * from a JSON array string.
 */
package com.ralrovio.checkin.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class ReceiptItem(
    val content: String,
    val bold: Boolean = false,
    val size: ReceiptItemSize = ReceiptItemSize.SMALL,
    val justification: ReceiptItemJustification = ReceiptItemJustification.LEFT,
    val type: ReceiptItemType = ReceiptItemType.TEXT,
    val useAsText: Boolean = false,
) {
    companion object {
        /**
         * Default Json settings leave out fields equal to their defaults when encoding and throw
         * on unknown keys when decoding.
         */
        private val JSON = Json
        fun serialize(data: List<ReceiptItem>): String
        {
            return JSON.encodeToString(ListSerializer(serializer()), data)
        }
        fun deserialize(json: String): List<ReceiptItem>
        {
            return JSON.decodeFromString(ListSerializer(serializer()), json)
        }
    }
}
