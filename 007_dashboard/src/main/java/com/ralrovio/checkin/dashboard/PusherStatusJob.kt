package com.ralrovio.checkin.dashboard

class PusherStatusJob(private val dashboard: DashboardComponentImpl) {
    suspend fun run() {
        // Suspends until collecting pusherEvents ends, so give it its own coroutine.
        PusherStatusFilterFlow(dashboard.pusherRepository.pusherEvents)
            .collect(PusherStatusSink(dashboard))
    }
}
