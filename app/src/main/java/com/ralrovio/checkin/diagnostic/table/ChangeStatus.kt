/*
 * Moves one device batch to a new status on the server, then patches only that batch's statusId in
 * the local list instead of reloading it. A Success output follows the local update. An error
 * leaves the data untouched and emits an Error output with the server message, or an empty one.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchResult
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchNewStatusRequest
import dev.icerock.moko.resources.localized

internal suspend fun DiagnosticTableComponentImpl.changeStatus(newStatus: BatchStatus, deviceBatch: DeviceBatch) {
    when (val res = diagnosticRepository.updateBatchSetNewStatus(
        UpdateBatchNewStatusRequest(
            batchId = deviceBatch.id,
            statusId = newStatus.id
        )
    )) {
        is DeviceBatchResult.Error -> {
            output(
                DiagnosticTableComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message = res.data?.message ?: ""
                )
            )
        }

        is DeviceBatchResult.Success -> {
            // The map keeps the list's order and length and changes only the item whose id
            // matches; if no item matches, the list comes back unchanged.
            val updatedDeviceBatches = data.deviceBatches.map { item ->
                if (item.id == deviceBatch.id) {
                    item.copy(statusId = newStatus.id)
                } else item
            }
            // The map never changes the list length, so totalRows is reset to the same count.
            data = data.copy(
                deviceBatches = updatedDeviceBatches,
                totalRows = updatedDeviceBatches.size
            )
            // The output is sent only after data already holds the new status.
            output(
                DiagnosticTableComponent.Output.Success(
                    title = MR.strings.save_success.localized(),
                    message = MR.strings.your_changes_have_been_saved.localized()
                )
            )
        }
    }
}
