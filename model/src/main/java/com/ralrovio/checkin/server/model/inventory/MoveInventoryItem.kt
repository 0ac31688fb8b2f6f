/*
 * Serializable details of an inventory item to move: its category, device types, brands and
 * models, plus an optional new category item that defaults to null.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class MoveInventoryItem(
    val id: Int,
    val name: String,
    val categoryId: String,
    val categoryItem: String,
    val deviceType: List<String>,
    val brands: List<String>,
    val models: List<String>,
    val newCategoryItem: String? = null
)
