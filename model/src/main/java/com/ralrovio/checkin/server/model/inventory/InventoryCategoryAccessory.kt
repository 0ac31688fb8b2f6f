/*
 * Lists accessory subcategories whose display and stored strings are identical. Looking up an
 * unknown stored string falls back to ALL_ACCESSORIES.
 */
package com.ralrovio.checkin.server.model.inventory

enum class InventoryCategoryAccessory(val displayName: String, val dbValue: String) {
    /**
     * This is the catch-all entry that getValueById returns for unrecognized ids.
     */
    ALL_ACCESSORIES("All accessories", "All accessories"),
    CASES("Cases", "Cases"),
    CORDS("Cords", "Cords"),
    HEADPHONES("Headphones", "Headphones"),
    PROTECTIVE_FILMS("Protective films", "Protective films"),
    TEMPERED_GLASS("Tempered glass", "Tempered glass");

    companion object {
        fun getValueById(id: String): InventoryCategoryAccessory {
            // For example, "cases" differs in case from "Cases", so it returns ALL_ACCESSORIES
            // rather than CASES.
            return entries.firstOrNull { it.dbValue == id } ?: ALL_ACCESSORIES
        }
    }
}
