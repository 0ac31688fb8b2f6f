package com.ralrovio.checkin.model.inventory

/**
 * Data class used to set inventory device type data
 *
 * @param name name of device type
 * @param position position of the device type
 */
data class InventoryDeviceType (
    val name: String,
    val position: Int
)
