/*
 * Describes a store's inventory record as a serializable value, with helpers that turn string
 * lists into JSON text and back.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Every property has a default, so decoding can omit any field; created defaults to the moment of
 * construction and is written as ISO-8601 text.
 */
@Serializable
data class InventoryItem(
    val id: Int = 0,
    val storeId: Int = 0,
    val categoryId: String = "",
    val deviceType: List<String> = emptyList(),
    val name: String = "",
    val skus: List<String> = emptyList(),
    val partType: String = "",
    val trackInInventory: Boolean = true,
    val onShelf: Int = 0,
    val inOrders: Int = 0,
    val taxable: Boolean = false,
    val unitCost: Double = 0.0,
    val sellingPrice: Double = 0.0,
    @Serializable(with = InstantIso8601Serializer::class)
    val created: Instant = Clock.System.now(),
    val selectedBrands: List<String> = emptyList(),
    val selectedModels: List<String> = emptyList(),
    val assetId: String? = null,
) {
    companion object {
        private val JSON = Json
        /**
         * Uses the default Json configuration, so listOf("a", "b") becomes ["a","b"].
         */
        fun serialize(data: List<String>): String {
            return JSON.encodeToString(data)
        }

        /**
         * Inverse of serialize; text that is not a JSON array of strings throws a
         * SerializationException.
         */
        fun deserialize(json: String): List<String> {
            return JSON.decodeFromString(json)
        }
    }
}
