/*
 * Hands a SKU duplicate check to the screen model and returns its result.
 */
package com.ralrovio.checkin.inventory.table

suspend fun checkSkuDuplicate(model: InventoryTableScreenModel, sku: String) =
    model.verifySkuDuplicated(sku)
