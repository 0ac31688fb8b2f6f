/*
 * Loads the store's check-in statuses and seeds the screen state from the saved check-in table
 * filters, then keeps reloading tickets while the filters change. A failed status load only emits
 * an error notification and skips all filter setup, but the reload collector below still starts.
 * On success, the statuses go into state first, because the Status filter branch resolves its
 * saved ids against them.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import com.ralrovio.checkin.diagnostic.verifiedId
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

internal suspend fun TicketsArchivedDashboardScreenModel.loadInitialState(store: Store) {
    // Only the Error and Success results are handled.
    when (val result = checkinsRepository.getCheckInStatuses(store.verifiedId(), false)) {
        is CheckInStatusesResult.Error -> eventsMutableFlow.emit(
            TicketsArchivedDashboardScreenModel.Events.Notification(
                MR.strings.notifications_unexpected_error_occurred.localized(),
                "",
                NotificationType.ERROR,
            ),
        )
        is CheckInStatusesResult.Success -> {
            val checkInStatuses = result.checkInStatuses
            mutableState.update { it.copy(statuses = checkInStatuses) }
            // Saved filters are applied in the order returned, so if there is more than one Date
            // or Status entry, the last one of each kind wins.
            checkinsRepository.findTableFilterByFeature(
                state.value.store.id,
                CheckinFeatureTypes.CHECK_INS,
                true,
            ).forEach { tableFilterResponse ->
                when (val filter = tableFilterResponse.data) {
                    is TableFilterItem.Date -> {
                        // Falls back to an all-time filter when the saved type matches no
                        // SearchFilters entry or yields no date filter. Its end is one day past
                        // now, so tickets stamped later today still fall inside the range.
                        val selectedFilter = SearchFilters.getByName(filter.type)?.getDateFilter()
                            ?: DateFilter(
                                id = SearchFilters.ALL_TIME,
                                startDate = Instant.parse("2020-01-01T00:00:00Z"),
                                endDate = Clock.System.now().plus(1.toDuration(DurationUnit.DAYS)),
                            )
                        // Also clears the search query and the date validation errors, so every
                        // saved date filter starts from a blank search.
                        mutableState.update {
                            it.copy(
                                dateFilter = selectedFilter,
                                dateSelectedState = selectedFilter,
                                isDateRange = selectedFilter.id == SearchFilters.DATE_RANGE,
                                fromDateValid = ErrorStatus.NONE,
                                toDateValid = ErrorStatus.NONE,
                                query = "",
                            )
                        }
                        // Custom start/end dates only apply to a date range filter
                        if (selectedFilter.id != SearchFilters.DATE_RANGE) {
                            mutableState.update {
                                it.copy(
                                    fromDate = null,
                                    toDate = null,
                                    fromDateValid = ErrorStatus.NONE,
                                    toDateValid = ErrorStatus.NONE,
                                )
                            }
                        }
                    }
                    is TableFilterItem.Status -> {
                        // Falls back to all statuses when none of the saved ids match
                        mutableState.update {
                            // Example: saved ["3", "x"] against statuses with ids 1 and 3 gives
                            // [status 3]. "x" becomes null from toIntOrNull, so it matches nothing
                            // and is dropped.
                            it.copy(
                                statusState = filter.statuses.mapNotNull { status ->
                                    checkInStatuses.find { it.id == status.toIntOrNull() }
                                }.ifEmpty { checkInStatuses },
                            )
                        }
                    }
                    else -> {}
                }
            }
        }
    }
    // Reload tickets whenever the filtering part of the state changes
    state
        .map { it.dateFilter to it.statusState }
        .distinctUntilChanged()
        .mapLatest { getTickets(0) }
        .collect()
}
