// Stand-in for the outside library package com.adcentral.client.model.review (report helpers over review data).
package com.adcentral.client.model.review

import com.adcentral.client.model.reports.DataRequestsByDate
import com.adcentral.client.model.reports.DataSentimentByDate
import com.adcentral.client.model.reports.DataStarRatingByDate
import com.adcentral.client.model.reports.MediaRepliesData
import com.adcentral.client.model.reports.MediaReviewsStarReportData
import com.adcentral.client.model.reports.MediaSentimentalData
import com.adcentral.client.model.reports.ReviewsRequestOriginData
import com.adcentral.client.model.reports.StoreReplies
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/** Counts one review as replied (replied to or contacted) or pending. */
fun sum(review: StoreReviewInfoReply, data: MediaRepliesData): MediaRepliesData =
    if (review.status == ReviewReviewStatus.REPLIED || review.status == ReviewReviewStatus.CONTACTED) {
        data.copy(replied = data.replied + 1)
    } else {
        data.copy(pending = data.pending + 1)
    }

/** Counts one review under its star rating (1 to 5; other ratings are not counted). */
fun sum(review: StoreReviewInfoRating, data: MediaReviewsStarReportData): MediaReviewsStarReportData = when (review.rating) {
    1 -> data.copy(oneStar = data.oneStar + 1)
    2 -> data.copy(twoStars = data.twoStars + 1)
    3 -> data.copy(threeStars = data.threeStars + 1)
    4 -> data.copy(fourStars = data.fourStars + 1)
    5 -> data.copy(fiveStars = data.fiveStars + 1)
    else -> data
}

/** Counts one sent review request, and whether it led to a review. */
fun sum(request: StoreReviewInfoRequest, data: ReviewsRequestOriginData): ReviewsRequestOriginData =
    data.copy(sent = data.sent + 1, reviewed = data.reviewed + if (request.reviewId != null) 1 else 0)

/** Counts one review under its sentiment; a review without analysis is not counted. */
fun sum(review: ReviewReviewAnalytic, data: MediaSentimentalData): MediaSentimentalData =
    when (review.reviewAnalytics?.sentimentType) {
        ReviewSentimentTypes.POSITIVE -> data.copy(positive = data.positive + 1)
        ReviewSentimentTypes.NEUTRAL -> data.copy(neutral = data.neutral + 1)
        ReviewSentimentTypes.NEGATIVE -> data.copy(negative = data.negative + 1)
        null -> data
    }

fun average(sumValues: Int, total: Int): Double = if (total == 0) 0.0 else sumValues.toDouble() / total

/** Mean of the values (e.g. days until a reply), or null when there are none. */
fun <K> Map<K, Int>.getAverageInfo(): Double? = if (isEmpty()) null else values.average()

/** Mean reply time over the stores that have one, weighted by each store's number of reviews. */
fun getReplyAverageTime(stores: List<StoreReplies>): Double? {
    val timed = stores.filter { it.averageTime != null }
    if (timed.isEmpty()) return null
    val weights = timed.map { maxOf(it.global.total, 1) }
    return timed.zip(weights).sumOf { (store, weight) -> store.averageTime!! * weight } / weights.sum()
}

/** The day entries with an empty entry added for every day of startDate..endDate that has none, by date. */
fun List<DataStarRatingByDate>.verifyDates(startDate: Instant, endDate: Instant, timeZone: TimeZone) =
    fillDays(startDate, endDate, timeZone, { it.date }) { DataStarRatingByDate(date = it) }

fun List<DataRequestsByDate>.verifyRepliesDates(startDate: Instant, endDate: Instant, timeZone: TimeZone) =
    fillDays(startDate, endDate, timeZone, { it.date }) { DataRequestsByDate(date = it) }

fun List<DataSentimentByDate>.verifySentimentDates(startDate: Instant, endDate: Instant, timeZone: TimeZone) =
    fillDays(startDate, endDate, timeZone, { it.date }) { DataSentimentByDate(date = it) }

private fun <T> List<T>.fillDays(
    startDate: Instant,
    endDate: Instant,
    timeZone: TimeZone,
    dateOf: (T) -> Instant,
    empty: (Instant) -> T,
): List<T> {
    val present = map(dateOf).toSet()
    val missing = mutableListOf<T>()
    var day = startDate.toLocalDateTime(timeZone).date
    val last = endDate.toLocalDateTime(timeZone).date
    while (day <= last) {
        val start = day.atStartOfDayIn(timeZone)
        if (start !in present) missing += empty(start)
        day = day.plus(1, DateTimeUnit.DAY)
    }
    return (this + missing).sortedBy(dateOf)
}
