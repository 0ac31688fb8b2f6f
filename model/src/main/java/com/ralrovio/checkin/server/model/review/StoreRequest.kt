/*
 * Serializable payload whose only field is a store's integer identifier.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
class StoreRequest(
    val storeId: Int,
)
