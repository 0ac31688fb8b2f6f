package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage

import kotlinx.coroutines.flow.FlowCollector

/**
 * Listens to the pusher events when a store is updated and reports a disabled account.
 */
internal class StoreUpdateCollector(
    private val dashboard: DashboardComponentImpl,
) : FlowCollector<StorePushMessage.Update> {
    override suspend fun emit(value: StorePushMessage.Update) {
        // Only react if this is the current store being updated
        if (value.storeId == dashboard.data.store.id) {
            // If the refreshed store is no longer active, report the account as disabled
            val refreshedStore = dashboard.organizationRepository.getStore(value.storeId)
            // If getStore returns null, this compares null with false and fails, so
            // AccountDisabled is sent only for a store that exists and is inactive.
            if (refreshedStore?.active == false) {
                dashboard.output(DashboardComponent.Output.AccountDisabled)
            }
        }
    }
}
