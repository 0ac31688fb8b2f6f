package com.ralrovio.checkin.repository.replycentral.reports

import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.reports.MediaRepliesData
import com.adcentral.client.model.reports.MediaRepliesReport
import com.adcentral.client.model.reports.MediaReviewsStarReport
import com.adcentral.client.model.reports.MediaSentimentalReport
import com.adcentral.client.model.reports.ReportChartData
import com.adcentral.client.model.reports.ReviewReportsType
import com.adcentral.client.model.reports.ReviewsReportStats
import com.adcentral.client.model.reports.StoreReplies
import com.adcentral.client.model.review.ReviewReviewAnalytic
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewSentimentTypes
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.StoreReviewInfoRating
import com.adcentral.client.model.review.StoreReviewInfoReply
import com.adcentral.client.model.review.getAverageInfo
import com.adcentral.client.model.review.getReplyAverageTime
import com.adcentral.client.model.review.sum

/**
 * Turns the reviews the stores carry into the figures of the counts-and-charts reports (REVIEW,
 * ANSWERED, UNANSWERED, WITHOUT_WRITE_REVIEWS). Each store is counted on its own, and the totals
 * are the sums of the store reports.
 */
object ReportsConverter {

    /** Chart points of a report and the average rating they come to. */
    data class ChartReport(val chartData: List<ReportChartData>, val averageRating: Double)

    /**
     * Counts the stores' reviews that belong to reportType: the replied or contacted ones for
     * ANSWERED, the others for UNANSWERED, the ones without a comment for WITHOUT_WRITE_REVIEWS
     * and all of them for any other type.
     */
    fun getGlobalStatsByReportType(reportType: ReviewReportsType, stores: List<StoreReviewInfo>): ReviewsReportStats {
        val reviews = stores.flatMap { it.reviews }.filter { review ->
            when (reportType) {
                ReviewReportsType.ANSWERED -> review.isAnswered()
                ReviewReportsType.UNANSWERED -> !review.isAnswered()
                ReviewReportsType.WITHOUT_WRITE_REVIEWS -> review.isWithoutComment()
                else -> true
            }
        }
        val answered = reviews.count { it.isAnswered() }
        return ReviewsReportStats(
            total = reviews.size,
            answered = answered,
            unanswered = reviews.size - answered,
            withoutWrittenReview = reviews.count { it.isWithoutComment() },
        )
    }

    /** Reviews by star rating (one chart point per star, 1 to 5) and the average rating. */
    fun getStarsRatingWithStoresFromStore(stores: List<StoreReviewInfo>): ChartReport {
        val all = stores.fold(MediaReviewsStarReport()) { all, store -> all.sum(store.starReport()) }
        val counts = all.data.run { listOf(oneStar, twoStars, threeStars, fourStars, fiveStars) }
        return ChartReport(counts.mapIndexed { index, count -> ReportChartData("${index + 1}", count.toDouble()) }, all.average())
    }

    /**
     * Reviews by sentiment (one chart point per sentiment) and the average sentiment, from -1 (all
     * negative) to 1 (all positive). Reviews without analysis are left out.
     */
    fun getSentimentWithStoresFromStore(stores: List<StoreReviewInfo>): ChartReport {
        val all = stores.fold(MediaSentimentalReport()) { all, store -> all.sum(store.sentimentReport()) }
        val counts = all.data.run { listOf(positive, neutral, negative) }
        return ChartReport(
            ReviewSentimentTypes.entries.zip(counts) { type, count -> ReportChartData(type.name, count.toDouble()) },
            all.average(),
        )
    }

    /**
     * Average reply time in days: per store over its replied reviews (to the reply, or to the
     * contact for a contacted review), then over the stores weighted by their number of reviews.
     */
    fun getRepliesAverageReplyForStoresInfo(stores: List<StoreReviewInfo>): Double? = getReplyAverageTime(
        stores.map { store ->
            val replies = store.reviews.mapNotNull { it.toReply(store.id) }
            val days = replies.mapNotNull { reply ->
                (reply.externalReplyDate ?: reply.contactedDate)?.let { reply to (it - reply.reviewDate).inWholeDays.toInt() }
            }.toMap()
            val global = MediaRepliesReport(replies.fold(MediaRepliesData()) { data, reply -> sum(reply, data) }, replies.size)
            StoreReplies(store.id, store.name, store.externalId, global = global, averageTime = days.getAverageInfo())
        }
    )

    private fun ReviewStoreReview.isAnswered() = status == ReviewReviewStatus.REPLIED || status == ReviewReviewStatus.CONTACTED

    private fun ReviewStoreReview.isWithoutComment() = review?.comment.isNullOrBlank()

    // A replied review is timed to its reply date, a contacted one to its last update.
    private fun ReviewStoreReview.toReply(storeId: Int) = review?.let {
        StoreReviewInfoReply(
            storeId, reviewId, it.type, status, it.reviewExternalDate,
            externalReplyDate = it.replyDate.takeIf { status == ReviewReviewStatus.REPLIED },
            contactedDate = updateTime.takeIf { status == ReviewReviewStatus.CONTACTED },
        )
    }

    // Only ratings of 1 to 5 stars count, so total and average agree with the chart.
    private fun StoreReviewInfo.starReport() = reviews.mapNotNull { it.review }.filter { it.rating in 1..5 }
        .fold(MediaReviewsStarReport()) { report, review ->
            report.copy(
                data = sum(StoreReviewInfoRating(id, review.id, review.type, review.rating, review.reviewExternalDate), report.data),
                total = report.total + 1,
                sumValues = report.sumValues + review.rating,
            )
        }

    // A positive review scores 1, a neutral one 0 and a negative one -1.
    private fun StoreReviewInfo.sentimentReport(): MediaSentimentalReport {
        val analyticsByReviewId = analytics.associateBy { it.reviewId }
        return reviews.mapNotNull { storeReview ->
            val analytic = analyticsByReviewId[storeReview.reviewId] ?: return@mapNotNull null
            storeReview.review?.let { ReviewReviewAnalytic(id, it, analytic) }
        }.fold(MediaSentimentalReport()) { report, review ->
            report.copy(
                data = sum(review, report.data),
                total = report.total + 1,
                sumValues = report.sumValues + when (review.reviewAnalytics!!.sentimentType) {
                    ReviewSentimentTypes.POSITIVE -> 1
                    ReviewSentimentTypes.NEUTRAL -> 0
                    ReviewSentimentTypes.NEGATIVE -> -1
                },
            )
        }
    }
}
