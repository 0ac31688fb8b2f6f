/*
 * Deletes a batch status by id on the server and mirrors the result locally. On success the
 * matching status is removed from a copied statuses list and a saved message is emitted. On error
 * only an error output is sent, with an empty message if the response carries none, and data stays
 * unchanged.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusResponse
import dev.icerock.moko.resources.localized

internal class OnDeleteStatusAction (
    private val component: DiagnosticTableComponentImpl,
    private val id: Int
) {
    suspend operator fun invoke() {
        when (val result = component.diagnosticRepository.deleteBatchStatus(id = id)) {
            is DeleteBatchStatusResponse.Success -> {
                // An id not present locally makes find return null, and remove(null) then leaves
                // the copied list as it was.
                val batchStatus: BatchStatus? = component.data.statuses.find {
                    it.id == id
                }
                val newList = arrayListOf<BatchStatus>()
                newList.addAll(component.data.statuses)
                newList.remove(batchStatus)
                component.data = component.data.copy(
                    statuses = newList
                )
                component.output(
                    DiagnosticTableComponent.Output.Success(
                        title = MR.strings.save_success.localized(),
                        message = MR.strings.your_changes_have_been_saved.localized()
                    )
                )
            }

            is DeleteBatchStatusResponse.Error -> {
                component.output(
                    DiagnosticTableComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )
            }
        }
    }
}
