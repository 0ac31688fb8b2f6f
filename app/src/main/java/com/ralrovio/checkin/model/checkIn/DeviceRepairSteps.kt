/*
 * Lists the device repair check steps, where declaration order sets each ordinal.
 */
package com.ralrovio.checkin.model.checkIn

enum class DeviceRepairSteps{
    DEVICE_INFO,
    BATTERY_INFO,
    ACCOUNT_LOCK,
    PARTS_VERIFICATION,
    INTERNAL_TEST,
}
