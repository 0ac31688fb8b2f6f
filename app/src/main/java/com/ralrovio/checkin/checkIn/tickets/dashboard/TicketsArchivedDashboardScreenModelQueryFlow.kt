package com.ralrovio.checkin.checkIn.tickets.dashboard

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps a flow of states to a flow of their queries.
class TicketsArchivedDashboardScreenModelQueryFlow(
    private val upstream: Flow<TicketsArchivedDashboardScreenModel.State>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts a fresh upstream collection; upstream exceptions propagate to
        // the caller.
        upstream.collect(TicketsArchivedDashboardScreenModelQueryCollector(collector))
    }
}
