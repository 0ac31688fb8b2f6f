/*
 * Routes pusher events through the Stripe status filter into the sink until the event flow ends or
 * fails.
 */
package com.ralrovio.checkin.dashboard

class PusherStatusJob(private val dashboard: DashboardComponentImpl) {
    suspend fun run() {
        StripeStatusFilterFlow(dashboard.pusherRepository.pusherEvents)
            .collect(StripeStatusSink(dashboard))
    }
}
