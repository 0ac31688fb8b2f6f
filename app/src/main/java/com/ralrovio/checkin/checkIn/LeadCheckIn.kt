/*
 * Prepares lead check-in on the component only for a non-null lead.
 */
package com.ralrovio.checkin.checkIn

import com.adcentral.client.model.checkin.Lead

internal suspend fun CheckInComponentImpl.prepareLeadIfPresent(lead: Lead?) {
    if (lead != null) {
        prepareLeadCheckIn()
    }
}
