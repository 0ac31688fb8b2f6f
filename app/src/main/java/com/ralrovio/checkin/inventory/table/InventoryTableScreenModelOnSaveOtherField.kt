/*
 * Resolves a typed device name into the inventory table state's selected device type. Console-like
 * names become a title-cased "Other" entry. Names matching a known device type take the server's
 * spelling. Names already in the store's other-device list are reused. Any other name is created
 * through the repository and appended to that list. A failed create or state update emits an error
 * notification instead.
 */
package com.ralrovio.checkin.inventory.table

import com.adcentral.client.model.checkin.InventoryItemOtherDevice
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import kotlinx.coroutines.flow.update
import java.util.Locale

internal suspend fun InventoryTableScreenModel.saveOtherFieldBlock(device : String) {
    // The comparison ignores case, so "Console" and "GAME" both take this branch.
    if (device.lowercase() == "game console" || device.lowercase() == "console" || device.lowercase() == "game") {
        // Lowercasing and then capitalizing the first character turns "OTHER" into "Other".
        val item = "OTHER".lowercase().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }
        mutableState.update { it.copy(
            selectedDeviceType = listOf(item),
            isOtherDevice = false,
        )}
        setAllowAddNewItem()
    } else if (DeviceTypes.entries.map { type -> type.toString().lowercase() }.contains(device.lowercase())) {
        // The name matched the client enum, but the stored value comes from the server's string
        // list; if no string there matches, the state is left unchanged.
        val item = com.ralrovio.checkin.server.model.device.DeviceTypes.stringValues.firstOrNull { type -> type.lowercase() ==  device.lowercase() }
        if (item != null) {
            mutableState.update { it.copy(
                selectedDeviceType = listOf(item),
                isOtherDevice = false
            ) }
        }
    } else {
        val item = state.value.otherDevices.firstOrNull { type -> type.lowercase() ==  device.lowercase() }
        if (item != null) {
            mutableState.update { it.copy(
                selectedDeviceType = listOf(item),
                isOtherDevice = true
            )}
            setAllowAddNewItem()
            // Returning here keeps an existing name from being created again below.
            return
        }

        // Unknown device name: register it as a new other device type for the store.
        try {
            inventoryRepository.createOrUpdateOtherDeviceTpe(
                InventoryItemOtherDevice(
                    id = 0,
                    storeId = state.value.store.id,
                    type = device
                )
            )
        } catch (exception: Exception) {
            eventsMutableFlow.emit(InventoryTableScreenModel.Events.Notification( MR.strings.unexpected_error.localized(), "", NotificationType.ERROR))
            // Returning here leaves the selection and the other-device list unchanged when the
            // create fails.
            return
        }

        try {
            // For example, ["Drone"] plus "Kiosk" gives ["Drone", "Kiosk"], and the search below
            // then selects ["Kiosk"].
            val updatedOtherDevices = (state.value.otherDevices + listOf(device)).distinct()
            val newItem = updatedOtherDevices.firstOrNull { type ->
                type.lowercase() == device.lowercase()
            }
            mutableState.update { it.copy(
                selectedDeviceType = newItem?.let { value -> listOf(value) },
                otherDevices = updatedOtherDevices,
                isOtherDevice = true
            )}
            setAllowAddNewItem()
        } catch (exception: Exception) {
            eventsMutableFlow.emit(InventoryTableScreenModel.Events.Notification( MR.strings.unexpected_error.localized(), "", NotificationType.ERROR))
            return
        }
    }
}
