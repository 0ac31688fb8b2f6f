/*
 * Fixed, ordered lists of the inventory categories and of the subcategories under parts, services
 * and accessories. Each subcategory list starts with its ALL_ entry, so index 0 is always that
 * entry.
 */
package com.ralrovio.checkin.server.model.inventory

/**
 * The order here is parts, accessories, services, which differs from the order of the subcategory
 * lists declared below.
 */
val InventoryCategoryList = listOf(
    InventoryCategory.Parts,
    InventoryCategory.Accessories,
    InventoryCategory.Services
)

val InventoryCategoryParts = listOf(
    InventoryCategoryPart.ALL_PARTS,
    InventoryCategoryPart.BACK_GLASSES,
    InventoryCategoryPart.BATTERIES,
    InventoryCategoryPart.CAMERAS,
    InventoryCategoryPart.CHARGING_PORTS,
    InventoryCategoryPart.SCREENS,
    InventoryCategoryPart.SMALL_PARTS
)

val InventoryCategoryServices = listOf(
    InventoryCategoryService.ALL_SERVICES,
    InventoryCategoryService.MAINTENANCE,
    InventoryCategoryService.MICROSOLDERING,
    InventoryCategoryService.LABOR_FEES,
    InventoryCategoryService.WATER_DAMAGE,
)

val InventoryCategoryAccessories = listOf(
    InventoryCategoryAccessory.ALL_ACCESSORIES,
    InventoryCategoryAccessory.CASES,
    InventoryCategoryAccessory.CORDS,
    InventoryCategoryAccessory.HEADPHONES,
    InventoryCategoryAccessory.PROTECTIVE_FILMS,
    InventoryCategoryAccessory.TEMPERED_GLASS
)
