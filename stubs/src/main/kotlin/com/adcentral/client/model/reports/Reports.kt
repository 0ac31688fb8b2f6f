// Stand-in for the outside library com.adcentral.client.model.reports (review report data types).
package com.adcentral.client.model.reports

import com.adcentral.client.model.core.StoreReviewInfo
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable

@Serializable
enum class ReviewReportsType {
    REVIEW, ANSWERED, UNANSWERED, WITHOUT_WRITE_REVIEWS, OVERVIEW, REPLIES, STAR_RATING, SENTIMENT, REVIEWS_REQUESTS
}

@Serializable
data class ReportFilters(
    val organizationId: Int = 0,
    val allStores: Boolean = false,
    val storesIds: List<Int> = emptyList(),
    val startDate: Instant? = null,
    val endDate: Instant? = null,
    val reportType: ReviewReportsType = ReviewReportsType.OVERVIEW,
    val zone: TimeZone = TimeZone.UTC,
)

@Serializable
data class ReviewReportsRequest(val filters: ReportFilters = ReportFilters())

@Serializable
data class ReviewSummarySentimentRequest(
    val storesIds: List<Int> = emptyList(),
    val startDate: Instant? = null,
    val endDate: Instant? = null,
)

@Serializable
data class SentimentSummaryResponse(val summary: String = "", val positive: Int = 0, val neutral: Int = 0, val negative: Int = 0)

/** Review counts of a set of stores. */
@Serializable
data class ReviewsReportStats(
    val total: Int = 0,
    val answered: Int = 0,
    val unanswered: Int = 0,
    val withoutWrittenReview: Int = 0,
)

/** One point of a report chart. */
@Serializable
data class ReportChartData(val label: String = "", val value: Double = 0.0)

// Per-review counters of one medium; sum(...) adds two of them.
@Serializable
data class MediaRepliesData(val replied: Int = 0, val pending: Int = 0) {
    fun sum(other: MediaRepliesData) = MediaRepliesData(replied + other.replied, pending + other.pending)
}

@Serializable
data class MediaReviewsStarReportData(
    val oneStar: Int = 0,
    val twoStars: Int = 0,
    val threeStars: Int = 0,
    val fourStars: Int = 0,
    val fiveStars: Int = 0,
) {
    fun sum(other: MediaReviewsStarReportData) = MediaReviewsStarReportData(
        oneStar + other.oneStar, twoStars + other.twoStars, threeStars + other.threeStars,
        fourStars + other.fourStars, fiveStars + other.fiveStars,
    )
}

@Serializable
data class MediaSentimentalData(val positive: Int = 0, val neutral: Int = 0, val negative: Int = 0) {
    fun sum(other: MediaSentimentalData) =
        MediaSentimentalData(positive + other.positive, neutral + other.neutral, negative + other.negative)
}

@Serializable
data class ReviewsRequestOriginData(val sent: Int = 0, val reviewed: Int = 0) {
    fun sum(other: ReviewsRequestOriginData) = ReviewsRequestOriginData(sent + other.sent, reviewed + other.reviewed)
}

// Totals of one medium over a period.
@Serializable
data class MediaRepliesReport(
    val data: MediaRepliesData = MediaRepliesData(),
    val total: Int = 0,
    val averageTime: Double? = null,
) {
    /** Adds the counts; the average reply time is weighted by each side's total. */
    fun sum(other: MediaRepliesReport): MediaRepliesReport {
        val time = when {
            averageTime == null -> other.averageTime
            other.averageTime == null -> averageTime
            total + other.total == 0 -> averageTime
            else -> (averageTime * total + other.averageTime * other.total) / (total + other.total)
        }
        return MediaRepliesReport(data.sum(other.data), total + other.total, time)
    }
}

@Serializable
data class MediaReviewsStarReport(
    val data: MediaReviewsStarReportData = MediaReviewsStarReportData(),
    val total: Int = 0,
    val sumValues: Int = 0,
    val average: Double = 0.0,
) {
    fun average(): Double = if (total == 0) 0.0 else sumValues.toDouble() / total
    fun sum(other: MediaReviewsStarReport) = MediaReviewsStarReport(data.sum(other.data), total + other.total, sumValues + other.sumValues)
        .let { it.copy(average = it.average()) }
}

@Serializable
data class MediaSentimentalReport(
    val data: MediaSentimentalData = MediaSentimentalData(),
    val total: Int = 0,
    val sumValues: Int = 0,
    val average: Double = 0.0,
) {
    fun average(): Double = if (total == 0) 0.0 else sumValues.toDouble() / total
    fun sum(other: MediaSentimentalReport) = MediaSentimentalReport(data.sum(other.data), total + other.total, sumValues + other.sumValues)
        .let { it.copy(average = it.average()) }
}

@Serializable
data class ReviewRequestOriginReport(val data: ReviewsRequestOriginData = ReviewsRequestOriginData(), val total: Int = 0) {
    fun sum(other: ReviewRequestOriginReport) = ReviewRequestOriginReport(data.sum(other.data), total + other.total)
}

// Counters of one day (date is the start of the day in the report's time zone).
@Serializable
data class DataStarRatingByDate(
    val date: Instant,
    val google: MediaReviewsStarReportData = MediaReviewsStarReportData(),
    val internal: MediaReviewsStarReportData = MediaReviewsStarReportData(),
    val global: MediaReviewsStarReportData = MediaReviewsStarReportData(),
) {
    fun sum(other: DataStarRatingByDate) = copy(google = google.sum(other.google), internal = internal.sum(other.internal), global = global.sum(other.global))
}

@Serializable
data class DataSentimentByDate(
    val date: Instant,
    val google: MediaSentimentalData = MediaSentimentalData(),
    val internal: MediaSentimentalData = MediaSentimentalData(),
    val global: MediaSentimentalData = MediaSentimentalData(),
) {
    fun sum(other: DataSentimentByDate) = copy(google = google.sum(other.google), internal = internal.sum(other.internal), global = global.sum(other.global))
}

@Serializable
data class DataRequestsByDate(
    val date: Instant,
    val adCentral: ReviewsRequestOriginData = ReviewsRequestOriginData(),
    val import: ReviewsRequestOriginData = ReviewsRequestOriginData(),
    val site: ReviewsRequestOriginData = ReviewsRequestOriginData(),
    val global: ReviewsRequestOriginData = ReviewsRequestOriginData(),
) {
    fun sum(other: DataRequestsByDate) = copy(
        adCentral = adCentral.sum(other.adCentral), import = import.sum(other.import),
        site = site.sum(other.site), global = global.sum(other.global),
    )
}

// One store's line of a report.
@Serializable
data class StoreReplies(
    val id: Int = 0,
    val name: String = "",
    val externalId: String? = null,
    val google: MediaRepliesReport = MediaRepliesReport(),
    val internals: MediaRepliesReport = MediaRepliesReport(),
    val global: MediaRepliesReport = MediaRepliesReport(),
    val averageTime: Double? = null,
) {
    val averageReplyTime: Double? get() = averageTime
}

@Serializable
data class StoreStarRating(
    val id: Int = 0,
    val name: String = "",
    val externalId: String? = null,
    val google: MediaReviewsStarReport = MediaReviewsStarReport(),
    val internals: MediaReviewsStarReport = MediaReviewsStarReport(),
    val global: MediaReviewsStarReport = MediaReviewsStarReport(),
    val average: Double = 0.0,
    val ratingDate: List<DataStarRatingByDate> = emptyList(),
) {
    val averageRating: Double get() = average
}

@Serializable
data class StoreSentiment(
    val id: Int = 0,
    val name: String = "",
    val externalId: String? = null,
    val google: MediaSentimentalReport = MediaSentimentalReport(),
    val internals: MediaSentimentalReport = MediaSentimentalReport(),
    val global: MediaSentimentalReport = MediaSentimentalReport(),
    val average: Double = 0.0,
    val ratingDate: List<DataSentimentByDate> = emptyList(),
) {
    val averageRating: Double get() = average
}

@Serializable
data class StoreRequest(
    val id: Int = 0,
    val name: String = "",
    val externalId: String? = null,
    val import: ReviewRequestOriginReport = ReviewRequestOriginReport(),
    val adCentral: ReviewRequestOriginReport = ReviewRequestOriginReport(),
    val site: ReviewRequestOriginReport = ReviewRequestOriginReport(),
    val global: ReviewRequestOriginReport = ReviewRequestOriginReport(),
    val ratingDate: List<DataRequestsByDate> = emptyList(),
)

/** A review report; which kind depends on the report type asked for. */
@Serializable
sealed interface ReviewsReportsResponse {
    /** Review counts and charts of the stores (REVIEW, ANSWERED, UNANSWERED, WITHOUT_WRITE_REVIEWS). */
    @Serializable
    data class Reviews(
        val global: ReviewsReportStats = ReviewsReportStats(),
        val stores: List<StoreReviewInfo> = emptyList(),
        val startRange: Instant? = null,
        val endRange: Instant? = null,
        val timeZone: TimeZone = TimeZone.UTC,
        val storesRepliesAverageReplyTime: Double? = null,
        val responsesType: ReviewReportsType = ReviewReportsType.REVIEW,
        val starRatingChartData: List<ReportChartData> = emptyList(),
        val sentimentChartData: List<ReportChartData> = emptyList(),
        val sentimentAverageRating: Double = 0.0,
        val ratingAverage: Double = 0.0,
    ) : ReviewsReportsResponse

    @Serializable
    data class Replies(
        val storesReports: List<StoreReplies> = emptyList(),
        val google: MediaRepliesReport = MediaRepliesReport(),
        val internal: MediaRepliesReport = MediaRepliesReport(),
        val global: MediaRepliesReport = MediaRepliesReport(),
        val totalStores: Int = 0,
    ) : ReviewsReportsResponse

    @Serializable
    data class StarRating(
        val storesReports: List<StoreStarRating> = emptyList(),
        val google: MediaReviewsStarReport = MediaReviewsStarReport(),
        val internal: MediaReviewsStarReport = MediaReviewsStarReport(),
        val global: MediaReviewsStarReport = MediaReviewsStarReport(),
        val ratingDate: List<DataStarRatingByDate> = emptyList(),
        val totalStores: Int = 0,
    ) : ReviewsReportsResponse

    @Serializable
    data class Sentiment(
        val storesReports: List<StoreSentiment> = emptyList(),
        val google: MediaSentimentalReport = MediaSentimentalReport(),
        val internal: MediaSentimentalReport = MediaSentimentalReport(),
        val global: MediaSentimentalReport = MediaSentimentalReport(),
        val ratingDate: List<DataSentimentByDate> = emptyList(),
        val totalStores: Int = 0,
    ) : ReviewsReportsResponse

    @Serializable
    data class ReviewRequests(
        val storesReports: List<StoreRequest> = emptyList(),
        val import: ReviewRequestOriginReport = ReviewRequestOriginReport(),
        val adCentral: ReviewRequestOriginReport = ReviewRequestOriginReport(),
        val site: ReviewRequestOriginReport = ReviewRequestOriginReport(),
        val global: ReviewRequestOriginReport = ReviewRequestOriginReport(),
        val ratingDate: List<DataRequestsByDate> = emptyList(),
        val totalStores: Int = 0,
    ) : ReviewsReportsResponse

    @Serializable
    data class Overview(
        val replies: Replies = Replies(),
        val starRating: StarRating = StarRating(),
        val sentiment: Sentiment = Sentiment(),
        val totalStores: Int = 0,
    ) : ReviewsReportsResponse
}

/** Builds the counts-and-charts report ([ReviewsReportsResponse.Reviews]). */
fun ReviewsReportsResponse(
    global: ReviewsReportStats,
    stores: List<StoreReviewInfo>,
    startRange: Instant?,
    endRange: Instant?,
    timeZone: TimeZone,
    responsesType: ReviewReportsType,
    starRatingChartData: List<ReportChartData> = emptyList(),
    sentimentChartData: List<ReportChartData> = emptyList(),
    storesRepliesAverageReplyTime: Double? = null,
    sentimentAverageRating: Double = 0.0,
    ratingAverage: Double = 0.0,
): ReviewsReportsResponse = ReviewsReportsResponse.Reviews(
    global, stores, startRange, endRange, timeZone, storesRepliesAverageReplyTime, responsesType,
    starRatingChartData, sentimentChartData, sentimentAverageRating, ratingAverage,
)
