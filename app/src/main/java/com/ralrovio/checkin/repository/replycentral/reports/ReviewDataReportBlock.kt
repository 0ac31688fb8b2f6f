/*
 * Builds one review report for a set of stores over a time range, and the report type chosen at
 * construction picks how it is computed. Calling the instance fetches raw rows through the
 * repository's review client for the store ids and groups them by store. It then folds each row
 * into report values, which are replaced through copy or sum and never changed in place. Each
 * store's result is folded again into cross-store totals and, for the dated reports, into one
 * series keyed by day. The overview type asks the repository for three other reports, and any
 * other type is handed to the repository unchanged.
 */
package com.ralrovio.checkin.repository.replycentral.reports

import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.reports.DataRequestsByDate
import com.adcentral.client.model.reports.DataSentimentByDate
import com.adcentral.client.model.reports.DataStarRatingByDate
import com.adcentral.client.model.reports.MediaRepliesReport
import com.adcentral.client.model.reports.MediaReviewsStarReport
import com.adcentral.client.model.reports.MediaReviewsStarReportData
import com.adcentral.client.model.reports.MediaSentimentalData
import com.adcentral.client.model.reports.MediaSentimentalReport
import com.adcentral.client.model.reports.ReviewReportsType
import com.adcentral.client.model.reports.ReviewRequestOriginReport
import com.adcentral.client.model.reports.ReviewsReportsResponse
import com.adcentral.client.model.reports.ReviewsRequestOriginData
import com.adcentral.client.model.reports.StoreReplies
import com.adcentral.client.model.reports.StoreRequest
import com.adcentral.client.model.reports.StoreSentiment
import com.adcentral.client.model.reports.StoreStarRating
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.review.ReviewSentimentTypes
import com.adcentral.client.model.review.StoreReviewInfoReply
import com.adcentral.client.model.review.average
import com.adcentral.client.model.review.getAverageInfo
import com.adcentral.client.model.review.getReplyAverageTime
import com.adcentral.client.model.review.sum
import com.adcentral.client.model.review.verifyDates
import com.adcentral.client.model.review.verifyRepliesDates
import com.adcentral.client.model.review.verifySentimentDates
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * Every constructor value is fixed for the instance and read only by invoke, so each call of
 * invoke queries the review client again with the same store ids, range and time zone.
 */
class ReviewDataReportBlock(
    private val stores: List<StoreReviewInfo>,
    private val reportType: ReviewReportsType,
    private val repository: ReportsRepository,
    private val startDate: Instant,
    private val endDate: Instant,
    private val timeZone: TimeZone,
) {
    /**
     * Store ids come from associateBy, so if two entries in stores share an id the later one wins
     * and that store is reported once. A store with no fetched rows still gets an entry built from
     * empty reports, because every branch maps over the id list rather than over the fetched rows.
     */
    suspend operator fun invoke(): ReviewsReportsResponse {
        // This map also supplies the name and external id for each result, so the id lookups
        // further down always succeed: every id they look up came from this map's keys.
        val storesByStoreId = stores.associateBy { it.id }
        val storesIds = storesByStoreId.keys.toList()
        return when (reportType) {
            ReviewReportsType.REPLIES -> {
                // The client gets the same start and end instants and does any range filtering;
                // nothing in this branch filters rows by date.
                val responsesReviews = repository.reviewClient.getStoresReviewsRepliesInfo(storesIds, startDate, endDate)
                // A reply row with a null store id throws here, before any grouping happens.
                val storeResponsesInfo = responsesReviews.groupBy { it.storeId!! }
                val storesWithInfo = storesIds.map { storeId ->
                    val storeReport = storeResponsesInfo[storeId] ?: emptyList()
                    // Each store starts from empty social and internal reports, and these are
                    // reassigned as every row is folded in.
                    var google = MediaRepliesReport()
                    var internals = MediaRepliesReport()
                    // The overall map takes both kinds of row, so the store's averageTime mixes
                    // social and internal reply delays. Keys are the reply objects themselves, so
                    // rows that compare equal share one slot and only the later day count is kept.
                    val publishedDays = mutableMapOf<StoreReviewInfoReply, Int>()
                    val publishedGoogleDays = mutableMapOf<StoreReviewInfoReply, Int>()
                    val publishedInternalDays = mutableMapOf<StoreReviewInfoReply, Int>()
                    // SOCIAL_MEDIA rows go to the report named google, and every other type goes
                    // to internals.
                    storeReport.forEach { reviewInfo ->
                        if (reviewInfo.type == ReviewReviewTypes.SOCIAL_MEDIA) {
                            // The row is counted in total whether or not it has a usable date, so
                            // total can be larger than the number of entries in the day maps.
                            google = google.copy(
                                data = sum(reviewInfo, google.data),
                                total = google.total + 1
                            )
                            // A replied row with an external reply date is measured to that date.
                            // Any other row is measured to its published date, and when that is
                            // null the row adds nothing to the averages.
                            val expectedPublishedDate =
                                if (reviewInfo.status == ReviewReviewStatus.REPLIED && reviewInfo.externalReplyDate != null) {
                                    reviewInfo.externalReplyDate
                                } else {
                                    reviewInfo.publishedDate
                                }
                            expectedPublishedDate?.let { publishedDate ->
                                val days = (publishedDate - reviewInfo.reviewDate).inWholeDays.toInt()
                                publishedGoogleDays[reviewInfo] = days
                                publishedDays[reviewInfo] = days
                            }
                        } else {
                            // Internal rows are measured from review to contact instead, and a
                            // null contactedDate leaves the row out of the averages while still
                            // counting it.
                            internals = internals.copy(
                                data = sum(reviewInfo, internals.data),
                                total = internals.total + 1
                            )
                            reviewInfo.contactedDate?.let { contactedDate ->
                                val days = (contactedDate - reviewInfo.reviewDate).inWholeDays.toInt()
                                publishedInternalDays[reviewInfo] = days
                                publishedDays[reviewInfo] = days
                            }
                        }
                    }
                    // The averages are set only after the loop, once every day count for the store
                    // has been collected.
                    google = google.copy(
                        averageTime = publishedGoogleDays.getAverageInfo()
                    )
                    internals = internals.copy(
                        averageTime = publishedInternalDays.getAverageInfo()
                    )
                    // The store's own average is taken over the combined map and not derived from
                    // the two channel averages, so a channel with more measured rows weighs more.
                    val averageReplyTime = publishedDays.getAverageInfo()
                    val storeInfo = storesByStoreId[storeId]!!
                    // The global field here is google summed with internals, which is the same
                    // value the cross-store loop below rebuilds for each store.
                    StoreReplies(
                        storeInfo.id,
                        storeInfo.name,
                        storeInfo.externalId,
                        google,
                        internals,
                        google.sum(internals),
                        averageTime = averageReplyTime,
                    )
                }.sortedByDescending { it.averageTime }
                // The cross-store average time is derived from the list of finished store reports,
                // while the counts below are summed report by report.
                val averageReplyTime = getReplyAverageTime(storesWithInfo)
                // These three reports start empty, so with no stores every total stays at its
                // empty value.
                var all = MediaRepliesReport()
                var google = MediaRepliesReport()
                var internals = MediaRepliesReport()
                // The list is already sorted by average time, but summing does not depend on that
                // order.
                storesWithInfo.forEach { storeInfo ->
                    all = all.sum(storeInfo.google.sum(storeInfo.internals))
                    google = google.sum(storeInfo.google)
                    internals = internals.sum(storeInfo.internals)
                }
                // Only global has its averageTime replaced; google and internal keep whatever the
                // repeated sum calls produced.
                ReviewsReportsResponse.Replies(
                    storesReports = storesWithInfo,
                    google = google,
                    internal = internals,
                    global = all.copy(averageTime = averageReplyTime),
                    totalStores = storesWithInfo.size
                )
            }

            // Star ratings are built twice. First each store gets its own report and per-day
            // series, and then those store results are merged into totals and a single series.
            ReviewReportsType.STAR_RATING -> {
                val reviewsStarsInfo = repository.reviewClient.getReviewsStarsInfo(storesIds, startDate, endDate)
                // Rows are grouped by their store id as given; rows whose id is not in the
                // requested list are never looked up.
                val storesReviews = reviewsStarsInfo.groupBy { it.storeId }
                val storesWithInfo = storesIds.map { storeId ->
                    val data = storesReviews[storeId] ?: emptyList()
                    var google = MediaReviewsStarReport()
                    var internals = MediaReviewsStarReport()
                    // The day map starts empty per store, and a day gets an entry only when at
                    // least one review falls on it.
                    val reviewStarsInfoByDate = mutableMapOf<Instant, DataStarRatingByDate>()

                    data.forEach { reviewInfo ->
                        // Reviews are grouped by the start of their day in the requested time zone
                        val date = reviewInfo.reviewDate.toLocalDateTime(timeZone).date.atStartOfDayIn(timeZone)
                        // The first review of a day creates a zeroed entry; later reviews of the
                        // same day read back the entry built so far.
                        val lastDateInfo = reviewStarsInfoByDate[date] ?: DataStarRatingByDate(
                            date = date,
                            google = MediaReviewsStarReportData(),
                            internal = MediaReviewsStarReportData(),
                            global = MediaReviewsStarReportData(),
                        )
                        when (reviewInfo.type) {
                            ReviewReviewTypes.SOCIAL_MEDIA -> {
                                // The channel update is written to the map first, and the global
                                // update below then rewrites that same entry.
                                reviewStarsInfoByDate[date] = lastDateInfo.copy(
                                    google = sum(reviewInfo, lastDateInfo.google)
                                )
                                // sumValues keeps the running total of ratings and total the
                                // count. Two social reviews rated 4 and 5 leave sumValues 9 and
                                // total 2.
                                google = google.copy(
                                    sumValues = google.sumValues + reviewInfo.rating,
                                    total = google.total + 1,
                                    data = sum(reviewInfo, google.data)
                                )
                            }

                            ReviewReviewTypes.INTERNAL -> {
                                reviewStarsInfoByDate[date] = lastDateInfo.copy(
                                    internal = sum(reviewInfo, lastDateInfo.internal)
                                )
                                internals = internals.copy(
                                    sumValues = internals.sumValues + reviewInfo.rating,
                                    total = internals.total + 1,
                                    data = sum(reviewInfo, internals.data)
                                )
                            }
                        }
                        // Reading the global part from lastDateInfo matches the stored entry,
                        // because the branch above changed only the google or internal part.
                        reviewStarsInfoByDate[date] = reviewStarsInfoByDate[date]!!.copy(
                            global = sum(reviewInfo, lastDateInfo.global)
                        )
                    }
                    // The combined report is summed first and its average taken afterwards, so the
                    // average is never formed from the two channel averages.
                    val all = google.sum(internals)
                    val storeInfo = storesByStoreId[storeId]!!
                    // Each average is computed on the final report and stored by copy, because the
                    // running copies in the loop never set it.
                    StoreStarRating(
                        storeInfo.id,
                        storeInfo.name,
                        storeInfo.externalId,
                        google = google.copy(average = google.average()),
                        internals = internals.copy(average = internals.average()),
                        global = all.copy(average = all.average()),
                        average = all.average(),
                        ratingDate = reviewStarsInfoByDate.values.toList().verifyDates(
                            startDate = startDate,
                            endDate = endDate,
                            timeZone = timeZone
                        ),
                    )
                }.sortedByDescending { it.average }
                // Cross-store totals: all is rebuilt from each store's two channels, and google
                // and internals are summed directly.
                var all = MediaReviewsStarReport()
                var google = MediaReviewsStarReport()
                var internals = MediaReviewsStarReport()
                val reviewStarsInfoByDate = mutableMapOf<Instant, DataStarRatingByDate>()
                storesWithInfo.forEach { storeInfo ->
                    all = all.sum(storeInfo.google.sum(storeInfo.internals))
                    google = google.sum(storeInfo.google)
                    internals = internals.sum(storeInfo.internals)
                    // Days from different stores that start at the same instant merge into one
                    // entry; the series keeps the order in which days were first met while walking
                    // the sorted stores.
                    storeInfo.ratingDate.forEach { store ->
                        val date = store.date
                        val lastDateInfo = reviewStarsInfoByDate[date] ?: DataStarRatingByDate(
                            date = date,
                            google = MediaReviewsStarReportData(),
                            internal = MediaReviewsStarReportData(),
                            global = MediaReviewsStarReportData(),
                        )
                        reviewStarsInfoByDate[date] = lastDateInfo.sum(store)
                    }
                }
                // Cross-store averages are recomputed on the summed totals, which weights every
                // review equally whatever its store.
                ReviewsReportsResponse.StarRating(
                    storesReports = storesWithInfo,
                    google = google.copy(average = google.average()),
                    internal = internals.copy(average = internals.average()),
                    global = all.copy(average = all.average()),
                    ratingDate = reviewStarsInfoByDate.values.toList(),
                    totalStores = storesWithInfo.size
                )
            }

            // Review requests are bucketed by the day they were sent and split by where the
            // recipient came from.
            ReviewReportsType.REVIEWS_REQUESTS -> {
                val responsesReviews = repository.reviewClient.getReviewsRequestsInfo(storesIds, startDate, endDate)
                val storeResponsesInfo = responsesReviews.groupBy { it.storeId }
                // Each store is built the same way as in the other branches, using the id from the
                // requested list.
                val storesWithInfo = storesIds.map { usId ->
                    val storeReport = storeResponsesInfo[usId] ?: emptyList()
                    // Four empty reports start each store; global is filled only after the loop,
                    // from the other three.
                    var adCentral = ReviewRequestOriginReport()
                    var site = ReviewRequestOriginReport()
                    var import = ReviewRequestOriginReport()
                    var global = ReviewRequestOriginReport()
                    val requestsData = mutableMapOf<Instant, DataRequestsByDate>()
                    storeReport.forEach { reviewInfo ->
                        val date = reviewInfo.sentDate.toLocalDateTime(timeZone).date.atStartOfDayIn(timeZone)
                        val lastDateInfo = requestsData[date] ?: DataRequestsByDate(
                            date = date,
                            adCentral = ReviewsRequestOriginData(),
                            import = ReviewsRequestOriginData(),
                            site = ReviewsRequestOriginData(),
                            global = ReviewsRequestOriginData(),
                        )
                        // The three origins feed reports under different names: CHECKIN_TICKET
                        // goes to adCentral, CPR_TICKET to site and CLIENT_UPLOAD to import.
                        when (reviewInfo.originLocation) {
                            ReviewRecipientOriginLocationTypes.CHECKIN_TICKET -> {
                                // As in the star branch, the origin part is stored first and the
                                // global part is added to the same entry afterwards.
                                requestsData[date] = lastDateInfo.copy(
                                    adCentral = sum(reviewInfo, lastDateInfo.adCentral)
                                )
                                adCentral = adCentral.copy(
                                    data = sum(reviewInfo, adCentral.data),
                                    total = adCentral.total + 1
                                )
                            }

                            ReviewRecipientOriginLocationTypes.CPR_TICKET -> {
                                requestsData[date] = lastDateInfo.copy(
                                    site = sum(reviewInfo, lastDateInfo.site)
                                )
                                site = site.copy(
                                    data = sum(reviewInfo, site.data),
                                    total = site.total + 1
                                )
                            }

                            ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD -> {
                                requestsData[date] = lastDateInfo.copy(
                                    import = sum(reviewInfo, lastDateInfo.import)
                                )
                                import = import.copy(
                                    data = sum(reviewInfo, import.data),
                                    total = import.total + 1
                                )
                            }
                        }
                        // The global part of the day entry takes every row that reaches this
                        // point, whichever origin branch ran.
                        requestsData[date] = requestsData[date]!!.copy(
                            global = sum(reviewInfo, lastDateInfo.global)
                        )
                    }
                    // Since global starts empty, this makes it the sum of the three origin
                    // reports. Counts of 2 imported, 1 site and 3 adCentral give a global total of
                    // 6.
                    global = global.sum(import).sum(site).sum(adCentral)
                    val storeInfo = storesByStoreId[usId]!!
                    // The per-day list goes through the replies date check, with the same range
                    // and time zone as the other branches.
                    StoreRequest(
                        storeInfo.id,
                        storeInfo.name,
                        storeInfo.externalId,
                        import = import,
                        adCentral = adCentral,
                        site = site,
                        global = global,
                        ratingDate = requestsData.values.toList().verifyRepliesDates(
                            startDate = startDate,
                            endDate = endDate,
                            timeZone = timeZone
                        )
                    )
                }.sortedByDescending { it.global.total }
                // The cross-store global is summed from each store's own global rather than
                // rebuilt from the origins.
                var all = ReviewRequestOriginReport()
                var adCentral = ReviewRequestOriginReport()
                var import = ReviewRequestOriginReport()
                var site = ReviewRequestOriginReport()
                val requestsData = mutableMapOf<Instant, DataRequestsByDate>()
                storesWithInfo.forEach { storeInfo ->
                    all = all.sum(storeInfo.global)
                    adCentral = adCentral.sum(storeInfo.adCentral)
                    import = import.sum(storeInfo.import)
                    site = site.sum(storeInfo.site)
                    // Each store's per-day entries are merged into one series keyed by day start,
                    // as in the star rating totals.
                    storeInfo.ratingDate.forEach { store ->
                        val date = store.date
                        val lastRatingDate = requestsData[date] ?: DataRequestsByDate(
                            date = date,
                            adCentral = ReviewsRequestOriginData(),
                            import = ReviewsRequestOriginData(),
                            site = ReviewsRequestOriginData(),
                            global = ReviewsRequestOriginData(),
                        )
                        requestsData[date] = lastRatingDate.sum(store)
                    }
                }
                // No averages are computed for requests; the response carries only summed reports
                // and the merged series.
                ReviewsReportsResponse.ReviewRequests(
                    storesReports = storesWithInfo,
                    import = import,
                    adCentral = adCentral,
                    site = site,
                    global = all,
                    ratingDate = requestsData.values.toList(),
                    totalStores = storesWithInfo.size
                )
            }

            ReviewReportsType.OVERVIEW -> {
                // The overview combines the star rating, replies and sentiment reports
                val starInfoReport = repository.getReviewDataReport(
                    stores = stores, startDate = startDate, endDate = endDate,
                    reportType = ReviewReportsType.STAR_RATING,
                    timeZone = timeZone
                ) as ReviewsReportsResponse.StarRating
                // The three reports are requested one after another, in the order star rating,
                // replies, sentiment.
                val repliesReport = repository.getReviewDataReport(
                    stores = stores, startDate = startDate, endDate = endDate,
                    reportType = ReviewReportsType.REPLIES,
                    timeZone = timeZone
                ) as ReviewsReportsResponse.Replies
                val sentimentReport = repository.getReviewDataReport(
                    stores = stores, startDate = startDate, endDate = endDate,
                    reportType = ReviewReportsType.SENTIMENT,
                    timeZone = timeZone
                ) as ReviewsReportsResponse.Sentiment
                // The store count here is the size of stores as given, while the other branches
                // count distinct ids.
                ReviewsReportsResponse.Overview(repliesReport, starInfoReport, sentimentReport, stores.size)
            }

            ReviewReportsType.SENTIMENT -> {
                // Each row pairs a review with optional analytics, and both parts are used below.
                val responsesReviews = repository.reviewClient.getAllStoresReviewsWithReviewAnalytics(
                    storesIds,
                    startDate,
                    endDate
                )
                // Rows are grouped by store id, and each requested store is then looked up in the
                // groups.
                val storesReviews = responsesReviews.groupBy { it.storeId }
                val storesWithInfo = storesIds.map { storeId ->
                    val data = storesReviews[storeId] ?: emptyList()
                    var google = MediaSentimentalReport()
                    var internals = MediaSentimentalReport()
                    // Days here are keyed by the review's external date, not by reviewDate as in
                    // the star rating branch.
                    val sentimentReviewsByDate = mutableMapOf<Instant, DataSentimentByDate>()
                    data.forEach { reviewReviewAnalytic ->
                        val reviewInfo = reviewReviewAnalytic.review
                        val reviewAnalytics = reviewReviewAnalytic.reviewAnalytics
                        // Rows without analytics or without a sentiment type are skipped entirely,
                        // so they count in neither the totals nor the day series.
                        if (reviewAnalytics?.sentimentType != null) {
                            // The day key is the start of the external review date's day in the
                            // requested time zone.
                            val date = reviewInfo.reviewExternalDate
                                .toLocalDateTime(timeZone).date
                                .atStartOfDayIn(timeZone)
                            // As in the other branches, the first row of a day creates a zeroed
                            // entry and later rows read back the stored one.
                            val lastDateInfo = sentimentReviewsByDate[date] ?: DataSentimentByDate(
                                date = date,
                                google = MediaSentimentalData(),
                                internal = MediaSentimentalData(),
                                global = MediaSentimentalData(),
                            )
                            when (reviewInfo.type) {
                                ReviewReviewTypes.SOCIAL_MEDIA -> {
                                    sentimentReviewsByDate[date] = lastDateInfo.copy(
                                        google = sum(reviewReviewAnalytic, lastDateInfo.google)
                                    )
                                    // The not-null assertion on the analytics cannot fail here,
                                    // because the check above already required a sentiment type.
                                    google = google.copy(
                                        data = sum(reviewReviewAnalytic, google.data),
                                        total = google.total + 1,
                                        sumValues = when (reviewReviewAnalytic.reviewAnalytics!!.sentimentType) {
                                            ReviewSentimentTypes.POSITIVE -> {
                                                google.sumValues + 1
                                            }

                                            ReviewSentimentTypes.NEUTRAL -> {
                                                google.sumValues + 0
                                            }

                                            ReviewSentimentTypes.NEGATIVE -> {
                                                google.sumValues - 1
                                            }
                                        }
                                    )
                                }

                                ReviewReviewTypes.INTERNAL -> {
                                    sentimentReviewsByDate[date] = lastDateInfo.copy(
                                        internal = sum(reviewReviewAnalytic, lastDateInfo.internal)
                                    )
                                    // Internal reviews use the same scoring as social ones, kept
                                    // in a separate running report.
                                    internals = internals.copy(
                                        data = sum(reviewReviewAnalytic, internals.data),
                                        total = internals.total + 1,
                                        sumValues = when (reviewReviewAnalytic.reviewAnalytics!!.sentimentType) {
                                            ReviewSentimentTypes.POSITIVE -> {
                                                internals.sumValues + 1
                                            }

                                            ReviewSentimentTypes.NEUTRAL -> {
                                                internals.sumValues + 0
                                            }

                                            ReviewSentimentTypes.NEGATIVE -> {
                                                internals.sumValues - 1
                                            }
                                        }
                                    )
                                }
                            }
                            // The global part of the day entry takes the row after its channel
                            // part has been stored, the same two-step write as in the other dated
                            // branches.
                            sentimentReviewsByDate[date] = sentimentReviewsByDate[date]!!.copy(
                                global = sum(reviewReviewAnalytic, lastDateInfo.global)
                            )
                        }
                    }
                    // The combined store report is summed before its average is taken, the same as
                    // in the star rating branch.
                    val all = google.sum(internals)
                    val storeInfo = storesByStoreId[storeId]!!
                    StoreSentiment(
                        storeInfo.id,
                        storeInfo.name,
                        storeInfo.externalId,
                        google = google.copy(average = google.average()),
                        internals = internals.copy(average = internals.average()),
                        global = all.copy(average = all.average()),
                        average = all.average(),
                        ratingDate = sentimentReviewsByDate.values.toList().verifySentimentDates(
                            startDate = startDate,
                            endDate = endDate,
                            timeZone = timeZone
                        )
                    )
                }.sortedByDescending { it.average }
                // Cross-store sentiment totals are built the same way as the star rating totals.
                var all = MediaSentimentalReport()
                var google = MediaSentimentalReport()
                var internals = MediaSentimentalReport()
                val sentimentReviewsByDate = mutableMapOf<Instant, DataSentimentByDate>()
                storesWithInfo.forEach { storeInfo ->
                    all = all.sum(storeInfo.google.sum(storeInfo.internals))
                    google = google.sum(storeInfo.google)
                    internals = internals.sum(storeInfo.internals)
                    // Day entries from all stores are merged by day start into one series, in
                    // first-seen order.
                    storeInfo.ratingDate.forEach { store ->
                        val date = store.date
                        val lastRatingDate = sentimentReviewsByDate[date]
                            ?: DataSentimentByDate(
                                date = date,
                                google = MediaSentimentalData(),
                                internal = MediaSentimentalData(),
                                global = MediaSentimentalData(),
                            )
                        sentimentReviewsByDate[date] = lastRatingDate.sum(store)
                    }
                }
                // Averages are recomputed on the summed reports, not averaged across stores, so a
                // store with more analysed reviews weighs more.
                ReviewsReportsResponse.Sentiment(
                    storesReports = storesWithInfo,
                    google = google.copy(average = google.average()),
                    internal = internals.copy(average = internals.average()),
                    global = all.copy(average = all.average()),
                    ratingDate = sentimentReviewsByDate.values.toList(),
                    totalStores = storesWithInfo.size
                )
            }
            // The counts-and-charts types are built by the repository itself.
            else -> repository.getReviewDataReport(stores, startDate, endDate, reportType, timeZone)
        }
    }
}
