/*
 * Describes one review page, its store, organization and connection status.
 */
package com.ralrovio.checkin.model.replycentral

data class ReviewPage(
    val id: String,
    val name: String,
    val storeId: Int,
    val organizationId: Int,
    val status: ReviewPagesStatus,
)
