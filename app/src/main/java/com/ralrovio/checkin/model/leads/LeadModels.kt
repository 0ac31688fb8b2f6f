/*
 * Maps a lead status to its localized display label.
 */
package com.ralrovio.checkin.model.leads

import com.adcentral.client.model.leads.LeadStatuses
import com.adcentral.localization.MR

fun LeadStatuses.getTranslation(): String {
    // With no else branch, adding a status stops this from compiling until it gets a translation.
    return when (this) {
        LeadStatuses.CREATED -> MR.strings.created.localized()
        LeadStatuses.CHECKED_IN -> MR.strings.checked_in.localized()
        LeadStatuses.EXPIRED -> MR.strings.expired.localized()
    }
}
