/*
 * Applies a chosen date filter to the diagnostics table. The selection is first saved as a table
 * filter on the server. The component state is then reset to an empty first page with loading on,
 * and the batches are fetched again. Finally, any custom from and to dates are dropped unless the
 * filter is a date range.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.TableFilterItem
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.diagnostic.verifiedId

internal class OnDateFilterAction (
    private val component: DiagnosticTableComponentImpl,
    private val stateBase: DiagnosticComponent.State,
    private val dateFilter: DateFilter
) {
    suspend operator fun invoke() {
        component.diagnosticRepository.createTableFilter(
            storeId = stateBase.store.id,
            type = CheckinTableFilterTypes.DATE,
            feature = CheckinFeatureTypes.DIAGNOSTICS,
            data = TableFilterItem.Date(
                store = stateBase.store.id,
                dateType = dateFilter.id.name,
                dateRangeStart = dateFilter.startDate,
                dateRangeEnd = dateFilter.endDate
            )
        )
        // Offset, row count and batch list are zeroed so the fetch starts from the first page, and
        // the search query and date validation errors are cleared; isDateRange is true only for
        // DATE_RANGE.
        component.data = component.data.copy(
            dateFilter = dateFilter,
            dateSelectedState = dateFilter,
            batchesOffset = 0,
            loading = true,
            totalRows = 0,
            isDateRange = dateFilter.id == SearchFilters.DATE_RANGE,
            deviceBatches = arrayListOf(),
            fromDateValid = ErrorStatus.NONE,
            toDateValid = ErrorStatus.NONE,
            query = ""
        )
        component.fetchBatchesData(storeId = stateBase.store.verifiedId())

        // This runs after the fetch, so for non-range filters fromDate and toDate are nulled only
        // once fetchBatchesData has returned.
        if (dateFilter.id != SearchFilters.DATE_RANGE) {
            component.data = component.data.copy(
                fromDate = null,
                toDate = null,
                fromDateValid = ErrorStatus.NONE,
                toDateValid = ErrorStatus.NONE
            )
        }
    }
}
