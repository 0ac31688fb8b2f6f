/*
 * Creates a Stripe account for the dashboard's store and organization and opens the returned link
 * in the system browser.
 */
package com.ralrovio.checkin.dashboard

import java.awt.Desktop
import java.net.URI

class CreateStripeAccountJob(
    private val dashboard: DashboardComponentImpl,
) {
    suspend fun run() {
        val link = dashboard.paymentsRepository.createStripeAccount(
            dashboard.data.store.id,
            dashboard.data.store.organizationId,
        )
        // A null or blank link opens nothing.
        if (!link.isNullOrBlank()) {
            Desktop.getDesktop().browse(URI(link))
        }
    }
}
