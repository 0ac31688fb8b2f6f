/*
 * Sealed type tying each category to a typed list of its subcategories, so a when over it has
 * three cases.
 */
package com.ralrovio.checkin.server.model.inventory

sealed class InventoryCategoryType {
    data class Parts(val values: List<InventoryCategoryPart>) : InventoryCategoryType()
    data class Accessories(val values: List<InventoryCategoryAccessory>) : InventoryCategoryType()
    data class Services(val values: List<InventoryCategoryService>) : InventoryCategoryType()
}
