/*
 * Forwards each file path the repository's flow emits to onFileDropped.
 */
package com.ralrovio.checkin.checkIn.device

internal suspend fun CheckInDeviceSelectionComponentImpl.showImportModal(
    component: CheckInDeviceSelectionComponentImpl
) {
    component.customerRepository.filePathFlow.collect { path ->
        component.onFileDropped(path)
    }
}
