/*
 * Lists service subcategories whose display and stored strings are identical, with ALL_SERVICES as
 * the lookup fallback.
 */
package com.ralrovio.checkin.server.model.inventory

enum class InventoryCategoryService(val displayName: String, val dbValue: String) {
    /**
     * Unlike "All parts", this stored value capitalises its second word. "All services" matches
     * nothing but still falls back here.
     */
    ALL_SERVICES("All Services", "All Services"),
    MAINTENANCE("Maintenance", "Maintenance"),
    MICROSOLDERING("Microsoldering", "Microsoldering"),
    LABOR_FEES("Labor Fees", "Labor Fees"),
    WATER_DAMAGE("Water Damage", "Water Damage");

    companion object {
        fun getValueById(id: String): InventoryCategoryService {
            // Scans the entries in declaration order and returns the first exact dbValue match.
            return entries.firstOrNull { it.dbValue == id } ?: ALL_SERVICES
        }
    }
}
