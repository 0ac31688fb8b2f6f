/*
 * Declares the inventory repository composition local; reading it where no value is provided
 * throws an error.
 */
package com.ralrovio.checkin.inventory

import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.inventory.InventoryRepository

val LocalInventoryRepository = staticCompositionLocalOf<InventoryRepository> {
    error("Not Provided")
}
