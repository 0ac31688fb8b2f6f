/*
 * Lists the top-level inventory categories, each pairing display text with its stored string.
 */
package com.ralrovio.checkin.server.model.inventory

enum class InventoryCategory(val displayName: String, val dbValue: String) {
    Parts("Parts", "Parts"),
    Accessories("Accessories", "Accessories"),
    Services("Services", "Services");

    companion object {
        fun getValueById(id: String): InventoryCategory {
            // Matches the id against dbValue exactly and case-sensitively, so any unmatched id
            // yields Parts.
            return entries.firstOrNull { it.dbValue == id } ?: Parts
        }
    }
}
