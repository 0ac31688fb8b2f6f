/*
 * Serializable record of a named category tied to one store; id defaults to 0.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class CategoryOther(
    val id: Int = 0,
    val storeId: Int,
    val categoryId: String,
    val name: String
)
