/*
 * Asks the screen model whether an item name is duplicated and stores the answer as its name error
 * flag.
 */
package com.ralrovio.checkin.inventory.table

import androidx.compose.runtime.MutableState
import com.ralrovio.checkin.model.inventory.InventoryItemViewModel

suspend fun checkItemNameDuplicate(
    model: InventoryTableScreenModel,
    inventory: InventoryItemViewModel,
    itemName: MutableState<String>,
    item: MutableState<InventoryItemViewModel>
) {
    model.verifyItemDuplicated(inventory.id, itemName.value, item.value.partType).apply {
        // Both branches pass the result through unchanged, so true sets the error and false clears
        // it.
        if (this) model.setNameError(true) else model.setNameError(false)
    }
}
