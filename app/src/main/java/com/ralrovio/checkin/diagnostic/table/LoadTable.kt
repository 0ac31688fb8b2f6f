/*
 * Fills the diagnostic table for the selected store. It checks drivers, then returns silently when
 * the verified store id is 0; otherwise it records the store and loads credits and batch statuses.
 * When the statuses load, it applies the store's saved DIAGNOSTICS table filters and then fetches
 * batches. Device grades load afterwards whatever the statuses call returned. Each failed call
 * emits its own Error output without stopping the calls that follow.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusesResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResult
import dev.icerock.moko.resources.localized
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import com.ralrovio.checkin.diagnostic.verifiedId

internal suspend fun DiagnosticTableComponentImpl.loadTable(stateBase: DiagnosticComponent.State) {
    checkDrivers()
    // checkDrivers has already run by this point, so only the store-specific loading is skipped.
    if (stateBase.store.verifiedId() == 0) return
    data = data.copy(store = stateBase.store)
    getDiagnosticCredits()
    val resultStatuses = diagnosticRepository.getBatchStatuses(stateBase.store.verifiedId())
    when (resultStatuses) {
        is BatchStatusesResult.Error -> {
            output(
                DiagnosticTableComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message = resultStatuses.data?.message ?: ""
                )
            )
        }

        is BatchStatusesResult.Success -> {
            // Statuses are stored before the filters and batches that follow.
            data = data.copy(statuses = resultStatuses.batchStatuses)
            diagnosticRepository.findTableFilterByFeature(
                storeId = stateBase.store.id,
                feature = CheckinFeatureTypes.DIAGNOSTICS
            ).forEach {
                // Filters are applied in list order, so a later filter of the same type overwrites
                // an earlier one; filter types other than Date and Status are ignored.
                when (val item = it.data) {
                    is TableFilterItem.Date -> {
                        // Unknown filter names fall back to "all time" starting from 2020
                        val filter = SearchFilters.getByName(item.type)?.getDateFilter()
                            ?: DateFilter(
                                SearchFilters.ALL_TIME,
                                Instant.parse("2020-01-01T00:00:00Z"),
                                Clock.System.now().plus(1.toDuration(DurationUnit.DAYS))
                            )
                        // Choosing a date filter clears any earlier validation errors and error
                        // message, and marks range mode only for DATE_RANGE.
                        data = data.copy(
                            dateFilter = filter,
                            dateSelectedState = filter,
                            isDateRange = filter.id == SearchFilters.DATE_RANGE,
                            fromDateValid = ErrorStatus.NONE,
                            toDateValid = ErrorStatus.NONE,
                            errorMessage = ""
                        )
                        // Preset filters drop any typed from/to dates; a DATE_RANGE filter keeps
                        // them for the range inputs.
                        if (filter.id != SearchFilters.DATE_RANGE) {
                            data = data.copy(
                                fromDate = null,
                                toDate = null,
                                fromDateValid = ErrorStatus.NONE,
                                toDateValid = ErrorStatus.NONE
                            )
                        }
                    }

                    is TableFilterItem.Status -> {
                        // The saved statuses replace the whole status selection.
                        data = data.copy(
                            statusState = item.statuses
                        )
                    }

                    else -> Unit
                }
            }

            // carica anche i risultati
            fetchBatchesData(
                storeId = stateBase.store.verifiedId()
            )
        }
    }

    // Only the first ten grades are requested, which matches the ten-grade cap in addDeviceGrade.
    val resultGrades = diagnosticRepository.findDeviceGrades(
        DeviceGradesRequest(
            storeId = stateBase.store.verifiedId(),
            limit = 10,
            offset = 0
        )
    )
    when (resultGrades) {
        is DeviceGradesResult.Error -> {
            output(
                DiagnosticTableComponent.Output.Error(
                    title = MR.strings.unexpected_error.localized(),
                    message = resultGrades.data?.message ?: ""
                )
            )
        }

        is DeviceGradesResult.Success -> {
            // The fetched list replaces the local grades wholesale.
            data = data.copy(
                deviceGrades = resultGrades.deviceGrades
            )
            data = data.copy(
                deviceGrades = resultGrades.deviceGrades
            )
        }
    }
}
