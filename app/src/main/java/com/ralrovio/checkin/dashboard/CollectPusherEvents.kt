package com.ralrovio.checkin.dashboard

/**
 * Collects the pusher events when a store is updated and checks whether the store is still active
 */
internal suspend fun DashboardComponentImpl.collectPusherEvents() {
    // Suspends until the pusher event flow ends or this coroutine is cancelled.
    UpdateFilterFlow(pusherRepository.pusherEvents).collect(StoreUpdateCollector(this))
}
