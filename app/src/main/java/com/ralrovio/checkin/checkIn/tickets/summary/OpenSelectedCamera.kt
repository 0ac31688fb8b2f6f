/*
 * Marks the preview as not ready, then opens the selected camera over socketPath; nothing opens
 * when camerasInfo or the selected entry is null.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.camera.Camera
import kotlinx.coroutines.flow.update

internal suspend fun TicketsSummaryScreenModel.openSelectedCamera() {
    mutableState.update {
        it.copy(
            previewCameraReady = false,
        )
    }
    camerasInfo?.get(state.value.currentCamera)?.let {
        Camera.openCamera(it.id, it.name, socketPath)
    }
}
