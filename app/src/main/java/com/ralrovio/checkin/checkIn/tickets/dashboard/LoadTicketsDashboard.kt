/*
 * Loads the check-in dashboard for a store. It first fetches check-in statuses; an error emits a
 * notification, while success stores them and restores the saved check-ins table filters for date,
 * status and payment status into the screen state. It then watches state and reloads tickets
 * whenever the selected date, statuses or payment statuses change.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import com.ralrovio.checkin.diagnostic.verifiedId
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.CheckinTableFilterTypes
import com.adcentral.client.model.checkin.TableFilterItem
import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.device.CheckInStatus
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

/**
 * The steps run in sequence, and the final collect keeps this call suspended while state keeps
 * emitting, so code after a call to it waits on that collection.
 */
internal suspend fun TicketsDashboardScreenModel.loadDashboard(store: Store) {
    checkDrivers()

    // Statuses are fetched before filters are restored because the Status branch resolves saved
    // ids against this result.
    val statusResult = checkinsRepository.getCheckInStatuses(store.verifiedId(), false)
    when (statusResult) {
        is CheckInStatusesResult.Error -> {
            // After an error no saved filters are restored, but the ticket collection at the end
            // still runs on the current state.
            eventsMutableFlow.emit(
                TicketsDashboardScreenModel.Events.Notification(
                    MR.strings.notifications_unexpected_error_occurred.localized(),
                    "",
                    NotificationType.ERROR,
                ),
            )
        }

        is CheckInStatusesResult.Success -> {
            mutableState.update {
                it.copy(
                    statuses = statusResult.checkInStatuses,
                )
            }
            // Filters are looked up by the id of the store held in state, not by the store
            // argument.
            val filters =
                checkinsRepository.findTableFilterByFeature(
                    state.value.store.id,
                    CheckinFeatureTypes.CHECK_INS,
                )
            filters.forEach { filter ->
                when (val filterData = filter.data) {
                    is TableFilterItem.Date -> {
                        // A saved type that getByName does not recognise yields null, so the
                        // fallback range is used, ending one day after the current time.
                        val filterId = SearchFilters.getByName(filterData.type)
                        // Unknown or unset saved filter falls back to an all-time range
                        val date = filterId?.getDateFilter()
                            ?: DateFilter(
                                SearchFilters.ALL_TIME,
                                Instant.parse("2020-01-01T00:00:00Z"),
                                Clock.System.now() + 1.toDuration(DurationUnit.DAYS),
                            )
                        // isDateRange is true only for the DATE_RANGE preset, and validation flags
                        // and the error message are reset for every preset.
                        mutableState.update {
                            it.copy(
                                dateFilter = date,
                                dateSelectedState = date,
                                isDateRange = date.id == SearchFilters.DATE_RANGE,
                                fromDateValid = ErrorStatus.NONE,
                                toDateValid = ErrorStatus.NONE,
                                errorMessage = "",
                            )
                        }
                        // For any preset other than a custom range, the from and to dates are
                        // cleared so earlier custom values do not linger.
                        if (date.id != SearchFilters.DATE_RANGE) {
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
                        // Only the STATUS filter type is applied, and other types carrying status
                        // data are ignored.
                        when (filter.type) {
                            CheckinTableFilterTypes.STATUS -> {
                                val statuses = mutableListOf<CheckInStatus>()
                                // Saved ids are strings, each parsed to Int and matched against
                                // fetched status ids. With saved ["3", "x"] and fetched ids 1 to
                                // 5, only status 3 is kept.
                                filterData.statuses.forEach { status ->
                                    val statusObj =
                                        statusResult.checkInStatuses
                                            .firstOrNull { s -> s.id == status.toIntOrNull() }
                                    if (statusObj != null) statuses.add(statusObj)
                                }
                                // If no saved id matched, every fetched status becomes selected.
                                mutableState.update {
                                    it.copy(
                                        statusState = statuses.ifEmpty { statusResult.checkInStatuses },
                                    )
                                }
                            }
                            else -> {}
                        }
                    }

                    is TableFilterItem.PaymentStatus -> {
                        // Any value that toEnumType rejects by throwing is dropped.
                        val paymentStatuses =
                            filterData.statuses.mapNotNull { s ->
                                try {
                                    CheckinPaymentStatus.toEnumType(s)
                                } catch (_: Exception) {
                                    null
                                }
                            }
                        mutableState.update {
                            it.copy(
                                paymentStatusState =
                                    paymentStatuses.ifEmpty {
                                        // With no valid saved values, the selection falls back to
                                        // the full payment status list already in state.
                                        state.value.paymentStatuses
                                    },
                            )
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    // The first emission carries the restored filters and triggers the initial load.
    // distinctUntilChanged ignores other state changes, such as ticket updates, and mapLatest
    // cancels an unfinished getTickets call when the selection changes again.
    state
        .map { Triple(it.dateSelectedState, it.statusState, it.paymentStatusState) }
        .distinctUntilChanged()
        .mapLatest { getTickets(0) }
        .collect()
}
