// Stand-in for the program's backend: review reports (star ratings, reply times, review requests, sentiment).
package com.adcentral.server

import com.adcentral.client.model.reports.ReviewSummarySentimentRequest
import com.adcentral.client.model.reports.SentimentSummaryResponse
import com.adcentral.client.model.review.GetStoresSocialMediaPageRequest
import com.adcentral.client.model.review.ReviewReview
import com.adcentral.client.model.review.ReviewReviewAnalytic
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewSentimentTypes
import com.adcentral.client.model.review.StoreReviewInfoRating
import com.adcentral.client.model.review.StoreReviewInfoReply
import com.adcentral.client.model.review.StoreReviewInfoRequest
import com.adcentral.client.model.review.StoreSocialMediaPageReport
import com.adcentral.client.model.review.StoreSocialMediaPageReviewFilters
import com.ralrovio.checkin.server.model.replycentral.StoreSocialMediaResponse
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.datetime.Instant

/** The reviews of the stores (each with its store review) written in the period. */
private fun Backend.storeReviewsIn(userId: String, storeIds: List<Int>, from: Instant?, to: Instant?) =
    reviews.storeReviewsOf(reviewStores(userId, storeIds)).filter { sr ->
        sr.review?.reviewExternalDate?.let { (from == null || it >= from) && (to == null || it <= to) } == true
    }

private fun Backend.pageReports(userId: String, f: StoreSocialMediaPageReviewFilters): List<StoreSocialMediaPageReport> {
    val storeIds = f.storeIds.ifEmpty {
        if (organizationOf(userId)?.id != f.organizationId) forbidden("organization ${f.organizationId}")
        stores.values.map { it.store }.filter { it.organizationId == f.organizationId }.map { it.id }
    }
    return storeIds.map { storeId ->
        val list = storeReviewsIn(userId, listOf(storeId), f.fromDate, f.toDate).mapNotNull { it.review }
        val page = reviews.socialConfigs[storeId]?.pageId?.let { reviews.pages[it] }
        StoreSocialMediaPageReport(storeId, storeState(storeId).store.name, page?.id, page?.name,
            if (list.isEmpty()) 0.0 else list.sumOf { it.rating }.toDouble() / list.size, list.size)
    }
}

private val stopWords = setOf("the", "and", "was", "were", "for", "with", "that", "this", "they", "have", "had", "you", "not", "but", "are", "our", "very", "from", "my", "a", "an", "to", "of", "in", "it", "is", "i", "me", "we", "on", "at", "so")

/** A plain summary (stand-in for the outside text service): how most reviews feel and the words they use most. */
fun sentimentSummary(list: List<ReviewReview>): SentimentSummaryResponse {
    val counts = ReviewSentimentTypes.entries.associateWith { type -> list.count { it.sentiment() == type } }
    val words = list.flatMap { it.comment.orEmpty().lowercase().split(Regex("[^\\p{L}']+")) }
        .filter { it.length > 2 && it !in stopWords }.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.take(5).map { it.key }
    val summary = when {
        list.isEmpty() -> "No reviews in this period."
        else -> "${list.size} reviews: mostly ${counts.maxBy { it.value }.key.name.lowercase()}" +
            (if (words.isEmpty()) "." else "; customers often mention ${words.joinToString(", ")}.")
    }
    return SentimentSummaryResponse(summary, counts.getValue(ReviewSentimentTypes.POSITIVE), counts.getValue(ReviewSentimentTypes.NEUTRAL), counts.getValue(ReviewSentimentTypes.NEGATIVE))
}

/** The ReviewClient's report rows: one per review (or request) of the stores in the period. */
fun ApiRegistry.Methods.reportClients() {
    method<List<StoreSocialMediaPageReport>>("getStoresWithSocialMediaPage") { backend.pageReports(userId, arg("filters")) }
    method<List<StoreReviewInfoReply>>("getStoresReviewsRepliesInfo") {
        backend.storeReviewsIn(userId, arg("storesIds"), arg("startDate"), arg("endDate")).map { sr ->
            val review = sr.review!!
            StoreReviewInfoReply(
                sr.storeId, review.id, review.type, sr.status, review.reviewExternalDate,
                publishedDate = sr.updateTime.takeIf { sr.status == ReviewReviewStatus.REPLIED && sr.publishedReply != null },
                externalReplyDate = review.replyDate, contactedDate = sr.updateTime.takeIf { sr.status == ReviewReviewStatus.CONTACTED },
            )
        }
    }
    method<List<StoreReviewInfoRating>>("getReviewsStarsInfo") {
        backend.storeReviewsIn(userId, arg("storesIds"), arg("startDate"), arg("endDate")).map { sr ->
            sr.review!!.let { StoreReviewInfoRating(sr.storeId, it.id, it.type, it.rating, it.reviewExternalDate) }
        }
    }
    method<List<StoreReviewInfoRequest>>("getReviewsRequestsInfo") {
        val storeIds = backend.reviewStores(userId, arg("storesIds"))
        val from = arg<Instant>("startDate")
        val to = arg<Instant>("endDate")
        backend.reviews.recipients.values.filter { r -> r.storeId in storeIds && r.createTime?.let { it in from..to } == true }
            .map { StoreReviewInfoRequest(it.storeId, it.id, it.reviewId, it.originLocation, it.createTime!!) }
    }
    method<List<ReviewReviewAnalytic>>("getAllStoresReviewsWithReviewAnalytics") {
        backend.storeReviewsIn(userId, arg("storesIds"), arg("startDate"), arg("endDate")).map { sr ->
            ReviewReviewAnalytic(sr.storeId, sr.review!!, sr.review!!.analytic())
        }
    }
}

fun Route.reportRoutes(backend: Backend) {
    post("/reports/sentiment/summary") {
        val session = call.session(backend)
        val r = call.body<ReviewSummarySentimentRequest>()
        call.answer(backend.locked { sentimentSummary(storeReviewsIn(session.userId, r.storesIds, r.startDate, r.endDate).mapNotNull { it.review }) })
    }
    post("/reports/reviews/stores") {
        val session = call.session(backend)
        val filters = call.body<GetStoresSocialMediaPageRequest>().filters
        call.answer(StoreSocialMediaResponse(backend.locked { pageReports(session.userId, filters) }))
    }
}
