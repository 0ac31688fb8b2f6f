/*
 * Two-case outcome for inventory models: Success holds the list, while Error carries optional
 * ResponseErrorData that defaults to null.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class InventoryModelsResult {
    data class Success(val inventoryModels: List<InventoryItemsModel>) : InventoryModelsResult()
    data class Error(val data: ResponseErrorData? = null) : InventoryModelsResult()
}
