/*
 * Handles a delete click on a status: if model.allowDelete accepts its id, the status is deleted;
 * otherwise the flag that shows the delete modal is set to true.
 */
package com.ralrovio.checkin.dashboard.settings.status

import androidx.compose.runtime.MutableState

import com.ralrovio.checkin.server.model.device.CheckInStatus

internal suspend fun handleStatusDeleteClick(
    model: StatusSettingsComponent.Model,
    status: CheckInStatus,
    showDeleteModal: MutableState<Boolean>,
) {
    if (model.allowDelete(status.id)) {
        model.onDeleteStatus(status.id)
    } else {
        showDeleteModal.value = true
    }
}
