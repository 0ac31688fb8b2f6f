/*
 * Serializable pairing of a store with its numeric distance, unit unspecified.
 */
package com.ralrovio.checkin.server.model.leads

import com.adcentral.client.model.core.Store
import kotlinx.serialization.Serializable

@Serializable
data class NearestStore(
    val store: Store,
    val distance: Double
)
