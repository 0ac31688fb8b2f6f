/*
 * Saves an edited batch status and shows the result in the diagnostics table. invoke sends the id,
 * name and color to the repository. On success it replaces the matching cached status and emits a
 * localized success output. On error it emits an error output.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResult
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchStatusRequest

internal class UpdateStatusAction(
    private val impl: DiagnosticTableComponentImpl,
    private val batchStatus: BatchStatus
) {
    suspend operator fun invoke(){
        when(val res = impl.diagnosticRepository.updateBatchStatus(
            status = UpdateBatchStatusRequest(
                id = batchStatus.id,
                name = batchStatus.name,
                color = batchStatus.color
            )
        )){
            is BatchStatusResult.Success-> {
                // The cached list changes only after the repository reports success, so a failed
                // save leaves statuses as they were.
                impl.data = impl.data.copy(
                    statuses = impl.data.statuses.map { status->
                        if (status.id == batchStatus.id){
                            status.copy(
                                id = batchStatus.id,
                                name = batchStatus.name,
                                storeId = batchStatus.storeId,
                                color = batchStatus.color
                            )
                        }else status
                    }
                )
                impl.output(DiagnosticTableComponent.Output.Success(
                    title = MR.strings.save_success.localized(),
                    message = MR.strings.your_changes_have_been_saved.localized(),
                ))
            }
            is BatchStatusResult.Error ->impl.output(DiagnosticTableComponent.Output.Error(
                title = MR.strings.unexpected_error.localized(),
                message = res.data?.message.orEmpty()
            ))
        }
    }
}
