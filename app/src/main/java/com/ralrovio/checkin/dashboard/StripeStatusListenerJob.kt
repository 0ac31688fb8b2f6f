/*
 * Listens to pusher events and applies Stripe status messages to the dashboard's state until the
 * event flow ends or fails.
 */
package com.ralrovio.checkin.dashboard

class StripeStatusListenerJob(
    private val dashboard: DashboardComponentImpl,
) {
    suspend fun run() {
        StripeStatusFilterFlow(dashboard.pusherRepository.pusherEvents)
            .collect(StripeStatusSink(dashboard))
    }
}
