/*
 * Wraps exactly one non-null store in a serializable response object.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.Store
import kotlinx.serialization.Serializable

@Serializable
data class FindStoreByIdResponse(
    val store: Store
)
