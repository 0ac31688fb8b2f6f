/*
 * Holds a contract file's original name, raw bytes, content type and extension as a serializable
 * value. It overrides equality and hashing so that two requests whose bytes sit in separate arrays
 * with the same contents compare equal.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class ContractFileRequest(
    val originalName: String,
    val fileBytes: ByteArray,
    val contentType: String,
    val extension: String,
) {
    // Compares the byte array by content; extension is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ContractFileRequest

        if (originalName != other.originalName) return false
        if (!fileBytes.contentEquals(other.fileBytes)) return false
        return contentType == other.contentType
    }

    override fun hashCode(): Int {
        var result = originalName.hashCode()
        // Like equals, the hash leaves out extension, so requests that compare equal always hash
        // alike.
        result = 31 * result + fileBytes.contentHashCode()
        result = 31 * result + contentType.hashCode()
        return result
    }
}
