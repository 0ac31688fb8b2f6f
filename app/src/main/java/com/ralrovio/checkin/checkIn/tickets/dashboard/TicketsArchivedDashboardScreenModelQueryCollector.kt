package com.ralrovio.checkin.checkIn.tickets.dashboard

import kotlinx.coroutines.flow.FlowCollector

// Forwards only the query of each state to the downstream collector.
class TicketsArchivedDashboardScreenModelQueryCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<TicketsArchivedDashboardScreenModel.State> {
    override suspend fun emit(value: TicketsArchivedDashboardScreenModel.State) {
        // Each state emits its query even if unchanged; duplicates reach the collector unfiltered.
        collector.emit(value.query)
    }
}
