/*
 * Serializable request that pairs an integer store id with a string page id.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePageRequest(
    val storeId: Int,
    val pageId: String
)
