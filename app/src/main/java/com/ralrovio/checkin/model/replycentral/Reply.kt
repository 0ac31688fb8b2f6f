package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewReviewStatus
import kotlinx.datetime.Instant

/**
 * The sealed hierarchy lets a when over Reply be exhaustive without an else branch.
 */
sealed class Reply {
    data object AwaitingGeneration: Reply()
    data class Suggested(val reply: String): Reply()
    data class Scheduled(val reply: String, val replyAt: Instant, val repliedBy: String): Reply()
    data class Replied(val reply: String, val repliedBy: String, val repliedAt: Instant): Reply()
    data class RequiresAttention(val updatedAt: Instant): Reply()
    data class Ignored(val ignoredAt: Instant, val repliedBy: String): Reply()
    data class Contacted(val contactedAt: Instant, val repliedBy: String): Reply()

    companion object {
        fun fromWaitingForApproval(draft: String?): Reply {
            // A blank draft is treated like a missing one, so Suggested never holds a blank reply.
            return if(draft.isNullOrBlank()) {
                AwaitingGeneration
            } else {
                Suggested(draft)
            }
        }

        /**
         * Determines the appropriate status for a review based on the current store status,
         * default status, and published reply presence.
         *
         * Rules:
         * 1. If there's a published reply, status should be REPLIED
         * 2. Otherwise, use the store status if it exists
         * 3. If no store status exists, use the provided default status
         *
         * @param storeStatus The current status from the store, or null
         * @param defaultStatus The status to use when there is no store status
         * @param publishedReply The reply that has been published, or null
         * @return The resolved status
         */
        fun resolveStatus(
            storeStatus: ReviewReviewStatus?,
            defaultStatus: ReviewReviewStatus?,
            publishedReply: String?
        ): ReviewReviewStatus? {
            // The result is null only when there is no published reply and both the store and
            // default statuses are null.
            return when {
                // A blank or whitespace-only published reply counts as no reply, so it falls
                // through to the store status.
                !publishedReply.isNullOrBlank() -> ReviewReviewStatus.REPLIED
                else -> storeStatus ?: defaultStatus
            }
        }
    }
}
