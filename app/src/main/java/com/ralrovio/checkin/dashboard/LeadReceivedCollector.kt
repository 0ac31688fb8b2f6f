/*
 * Turns each received lead push message into a dashboard notification. When the notification's
 * action runs, it switches the selected feature to the leads feature and then asks the dashboard
 * which features are allowed for it.
 */
package com.ralrovio.checkin.dashboard

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.Notification
import com.ralrovio.checkin.server.model.push.StorePushMessage

import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows a notification when a new lead is received, with an action that opens the leads feature.
 */
internal class LeadReceivedCollector(
    private val dashboard: DashboardComponentImpl,
) : FlowCollector<StorePushMessage.LeadPushMessage.LeadReceived> {
    override suspend fun emit(value: StorePushMessage.LeadPushMessage.LeadReceived) {
        // Replaces dashboard.data with a copy instead of mutating it, so each new lead overwrites
        // any notification already shown; the message content itself is never read.
        dashboard.data = dashboard.data.copy(
            notification = Notification(
                title = MR.strings.new_lead_received_yay.localized(),
                message = MR.strings.goto_leads_tab.localized(),
                actionLabel = MR.strings.settings_account_store_open.localized(),
                action = {
                    dashboard.data = dashboard.data.copy(
                        selectedId = CheckinFeatureTypes.LEADS_REPAIR_STORE,
                    )
                    dashboard.getFeaturesAllowed(CheckinFeatureTypes.LEADS_REPAIR_STORE)
                }
            )
        )
    }
}
