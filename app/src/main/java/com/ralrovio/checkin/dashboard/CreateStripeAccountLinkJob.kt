/*
 * Requests a Stripe account link for the dashboard's store and organization and opens it in the
 * system browser.
 */
package com.ralrovio.checkin.dashboard

import java.awt.Desktop
import java.net.URI

class CreateStripeAccountLinkJob(
    private val dashboard: DashboardComponentImpl,
) {
    suspend fun run() {
        val link = dashboard.paymentsRepository.createStripeAccountLink(
            dashboard.data.store.id,
            dashboard.data.store.organizationId,
        )
        // A blank link opens nothing.
        if (link.isNotBlank()) {
            Desktop.getDesktop().browse(URI(link))
        }
    }
}
