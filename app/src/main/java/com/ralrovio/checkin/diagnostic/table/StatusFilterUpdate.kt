/*
 * Saves the chosen status values as the store's status table filter for diagnostics, then resets
 * the component's loaded batches and paging and fetches batches again. Both steps run in order
 * inside one suspend call, and they share state through the component's data.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.TableFilterItem
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.diagnostic.verifiedId

internal class StatusFilterUpdate(
    private val impl: DiagnosticTableComponentImpl,
    private val stateBase: DiagnosticComponent.State,
    private val values: List<String>
) {
    suspend operator fun invoke(){
        impl.diagnosticRepository.createTableFilter(
            storeId = stateBase.store.id,
            type = CheckinTableFilterTypes.STATUS,
            feature = CheckinFeatureTypes.DIAGNOSTICS,
            data = TableFilterItem.Status(stateBase.store.id,values)
        )
        // Reset the loaded batches and paging before reloading with the new filter
        impl.data = impl.data.copy(
            deviceBatches = arrayListOf(),
            statusState = values,
            filterViewChanged = true,
            batchesOffset = 0
        )
        // This runs only after createTableFilter has returned and batchesOffset has been set to 0,
        // so fetching starts again from the first page.
        impl.fetchBatchesData(stateBase.store.verifiedId())
    }
}
