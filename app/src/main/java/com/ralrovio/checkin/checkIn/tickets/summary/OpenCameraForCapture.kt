/*
 * Marks the preview not ready, then opens the camera that currentCamera selects from camerasInfo,
 * over socketPath, if there is one.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.camera.Camera
import kotlinx.coroutines.flow.update

internal suspend fun TicketsSummaryScreenModel.openCameraForCapture() {
    mutableState.update { it.copy(previewCameraReady = false) }
    camerasInfo?.get(state.value.currentCamera)?.let {
        Camera.openCamera(it.id, it.name, socketPath)
    }
}
