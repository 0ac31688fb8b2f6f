/*
 * Bundles a store with its distance, display address and today's store-hour entry.
 */
package com.ralrovio.checkin.model.leads

import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreHour

data class StoreLocatorResult(
    val store: Store,
    val distance: Double,
    val storeAddress: String,
    val todayStoreHour: StoreHour,
)
