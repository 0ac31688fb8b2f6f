/*
 * Checks the reports manager's figures against reviews and review requests set up through
 * StandInBackend. Each instance signs in a store and adds a second store that has no reviews; the
 * model covers the whole organization. report() waits until loading has ended, a report exists and
 * the given condition holds. Each of onType, onPeriod and onToggleStore changes the report that is
 * then waited for.
 */
package com.ralrovio.checkin.reviews

import com.adcentral.client.model.reports.ReportChartData
import com.adcentral.client.model.reports.ReviewRequestOriginReport
import com.adcentral.client.model.reports.ReviewReportsType
import com.adcentral.client.model.reports.ReviewsReportStats
import com.adcentral.client.model.reports.ReviewsReportsResponse
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewReviewStatus
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.reports.ReportsManagerScreenModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.days

/** The reports manager jobs (star ratings, reply times, sentiment summary), through ReportsManagerScreenModel. */
class ReportsManagerTest {
    private val signedIn = StandInBackend.signedInStore()
    private val annex = signedIn.addStore("Fix It Annex")
    private val model = ReportsManagerScreenModel(signedIn.organization, signedIn.user, signedIn.deps.reportsRepository, signedIn.deps.organizationRepository)

    private fun report(done: (ReportsManagerScreenModel.State) -> Boolean) = awaitValue({ model.state.value }) { !it.loading && it.report != null && done(it) }

    @Test
    fun reportsStarRatingsReplyTimesAndSentimentsOfTheStoredReviews() {
        // Ratings 5, 4, 1 and 3, published 2, 3, 4 and 5 days ago.
        val (five, _, one, _) = signedIn.readyForReviews(
            Triple(5, "Great fix on my screen.", 2), Triple(4, "Good screen price.", 3), Triple(1, "Broken again.", 4), Triple(3, null, 5),
        )
        runBlocking {
            // Replies to the 5 and the 1, so the replied count is 2.
            for (id in listOf(five, one)) {
                signedIn.deps.replyCentralRepository.updateStoreReview(signedIn.store.id, id, ReviewReviewStatus.REPLIED, "Thanks", signedIn.user.id, ReviewAnsweredBy.USER)
            }
        }
        model.load()
        val overview = report { it.summary != null }.report as ReviewsReportsResponse.Overview
        // (5 + 4 + 1 + 3) / 4 = 13 / 4 = 3.25.
        assertEquals(3.25 to 2, overview.starRating.global.average to overview.replies.global.data.replied)
        assertEquals("4 reviews: mostly positive; customers often mention screen, great, fix, good, price.", model.state.value.summary?.summary)
        // Sorting on storeId != the signed-in store puts that store first (false before true); the
        // added store has 0.0 stars and 0 reviews.
        assertEquals(listOf(3.25 to 4, 0.0 to 0), model.state.value.pages.sortedBy { it.storeId != signedIn.store.id }.map { it.rating to it.totalReviews })

        model.onType(ReviewReportsType.REVIEW)
        val reviews = report { it.report is ReviewsReportsResponse.Reviews }.report as ReviewsReportsResponse.Reviews
        assertEquals(ReviewsReportStats(4, 2, 2, 1), reviews.global)
        // Counts per star from one to five: one 1, no 2, one 3, one 4 and one 5.
        assertEquals(listOf(1.0, 0.0, 1.0, 1.0, 1.0), reviews.starRatingChartData.map(ReportChartData::value))
        assertEquals(3.25 to 0.25, reviews.ratingAverage to reviews.sentimentAverageRating)

        model.onType(ReviewReportsType.ANSWERED) // replied 2 and 4 days after the review
        // The replies came 2 and 4 days after their reviews, so the average is (2 + 4) / 2 = 3.0.
        assertEquals(3.0, (report { (it.report as? ReviewsReportsResponse.Reviews)?.responsesType == ReviewReportsType.ANSWERED }.report
            as ReviewsReportsResponse.Reviews).storesRepliesAverageReplyTime)

        model.onPeriod(Clock.System.now() - 3.days - 12.hours, Clock.System.now())
        // A period of the last three and a half days holds only the 2- and 3-day-old reviews, the
        // 5 and the 4, which makes 2 positive.
        assertEquals(listOf(2, 0, 0), report { it.summary?.positive == 2 }.summary!!.let { listOf(it.positive, it.neutral, it.negative) })

        model.onToggleStore(annex.id)
        // With only the added store selected there are no reviews, so the summary is the
        // empty-period text.
        assertEquals("No reviews in this period.", report { it.storeIds == setOf(annex.id) && it.summary?.positive == 0 }.summary?.summary)
    }

    @Test
    fun reportsReviewRequestsByWhereTheyCameFrom() {
        // One request comes from a ticket and is answered with 5 stars, and two are uploaded from
        // a CSV and never answered; none comes from the site.
        val (_, checkIn, customer) = signedIn.checkedInTicket()
        signedIn.changeStatus(checkIn)
        post(reviewLinks(customer.email!!).single(), "rate=5", "application/x-www-form-urlencoded")
        runBlocking {
            signedIn.deps.replyCentralRepository.uploadCustomerCsv(signedIn.store.id, listOf("ann", "cal").mapIndexed { i, name ->
                CsvUser.NewCsvUser(i, name, "Lee", "$name${System.nanoTime()}@buyer.test", "", "", "", true, true, true, false)
            })
        }
        model.onType(ReviewReportsType.REVIEWS_REQUESTS)
        model.onPeriod(Clock.System.now() - 1.days, Clock.System.now()) // the period shown ends when the screen opened
        // The wait lasts until all 3 requests are counted: 1 from the ticket plus 2 imported.
        val requests = report { (it.report as? ReviewsReportsResponse.ReviewRequests)?.global?.total == 3 }.report as ReviewsReportsResponse.ReviewRequests
        val sentAndReviewed = { r: ReviewRequestOriginReport -> Triple(r.total, r.data.sent, r.data.reviewed) }
        assertEquals( // a ticket's request counts as the program's own, an uploaded one as imported
            listOf(Triple(1, 1, 1), Triple(2, 2, 0), Triple(0, 0, 0), Triple(3, 3, 1)),
            listOf(requests.adCentral, requests.import, requests.site, requests.global).map(sentAndReviewed),
        )
    }
}
