/*
 * Lists part subcategories whose display and stored strings are identical. Looking up an unknown
 * stored string falls back to ALL_PARTS.
 */
package com.ralrovio.checkin.server.model.inventory

enum class InventoryCategoryPart(val displayName: String, val dbValue: String) {
    /**
     * This is the catch-all entry that getValueById returns when no dbValue matches.
     */
    ALL_PARTS("All parts", "All parts"),
    BACK_GLASSES("Back glasses", "Back glasses"),
    BATTERIES("Batteries", "Batteries"),
    CAMERAS("Cameras", "Cameras"),
    CHARGING_PORTS("Charging ports", "Charging ports"),
    SCREENS("Screens", "Screens"),
    SMALL_PARTS("Small parts", "Small parts");

    companion object {
        fun getValueById(id: String): InventoryCategoryPart {
            // For example, "Screens" returns SCREENS, while "Screen" returns ALL_PARTS.
            return entries.firstOrNull { it.dbValue == id } ?: ALL_PARTS
        }
    }
}
