/*
 * Creates a new batch status for the current store and reflects the outcome in the table
 * component. The request carries the store's verified id, a default localized name and a colour
 * picked by the component. On success the returned status is appended to component.data.statuses
 * and a saved message is emitted. On error only an error output is sent.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResult
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchStatusRequest
import dev.icerock.moko.resources.localized
import com.ralrovio.checkin.diagnostic.verifiedId

@Suppress("Destructure")
internal class OnCreateStatusAction (
    private val component: DiagnosticTableComponentImpl,
    private val stateBase: DiagnosticComponent.State
) {
    suspend operator fun invoke() {
        val createBatchStatusRequest =
            CreateBatchStatusRequest(
                storeId = stateBase.store.verifiedId(),
                name = MR.strings.settings_status_item_new.localized(),
                color = component.chooseStatusColor()
            )

        when (val result =
            component.diagnosticRepository.createBatchStatus(createBatchStatusRequest)) {
            is BatchStatusResult.Success -> {
                // The current statuses are copied into a new list before the append, and data is
                // replaced through copy, so the old list object is never mutated; for example,
                // three statuses become a fresh four-element list.
                val newList = arrayListOf<BatchStatus>()
                newList.addAll(component.data.statuses)
                newList.add(result.batchStatus)
                component.data = component.data.copy(
                    statuses = newList
                )
                component.output(
                    DiagnosticTableComponent.Output.Success(
                        title = MR.strings.save_success.localized(),
                        message = MR.strings.your_changes_have_been_saved.localized()
                    )
                )
                result.batchStatus

            }

            is BatchStatusResult.Error -> {
                // component.data is left unchanged on this path, and a missing error body or
                // message yields empty text.
                component.output(
                    DiagnosticTableComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )
                CheckInStatus()
            }
        }
    }
}
