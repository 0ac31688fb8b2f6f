/*
 * Serializable wrapper that carries one Store under the key store.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.Store
import kotlinx.serialization.Serializable

@Serializable
data class CreateStoreResponse(val store: Store)
