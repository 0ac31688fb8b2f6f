/*
 * Drives ReplyCentralScreenModel through the reviews jobs: connecting an account, choosing a page,
 * AI set-up, filtering, replying, review requests from a CSV, a refused action, and opening a
 * ticket from a review. Reviews are published to StandInBackend with the Fixtures helpers, and
 * then load() or the set-up steps bring them into state. state() polls until loading has ended and
 * a condition holds. Results are checked both in the model's state and, through the repository, in
 * what the backend stored.
 */
package com.ralrovio.checkin.reviews

import com.ralrovio.checkin.useAppResources
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewAnsweredBy.AI
import com.adcentral.client.model.review.ReviewAnsweredBy.USER
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewStatus.DISCARDED
import com.adcentral.client.model.review.ReviewReviewStatus.REPLIED
import com.adcentral.client.model.review.ReviewReviewStatus.REQUIRE_ATTENTION
import com.adcentral.client.model.review.ReviewReviewStatus.WAITING_FOR_APPROVAL
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreenModel
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.replycentral.ReviewTypeFilter
import com.ralrovio.reply.central.ReplyCentralScreenModel
import com.ralrovio.reply.central.ReplyCentralScreenModel.Events
import java.io.File
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The Reviews AI jobs, driven through ReplyCentralScreenModel. */
class ReplyCentralTest {
    private val signedIn = StandInBackend.signedInStore()
    private val store = signedIn.store
    private val repository = signedIn.deps.replyCentralRepository
    private val model = ReplyCentralScreenModel(store, signedIn.user, repository, signedIn.deps.checkInRepository)
    /**
     * Collection starts UNDISPATCHED while the test instance is built, before any model call, so
     * events emitted later are all in the list.
     */
    private val events = events(model.eventsFlow)

    /**
     * Every wait requires !loading first, so a state caught in the middle of a reload never
     * passes.
     */
    private fun state(done: (ReplyCentralScreenModel.State) -> Boolean) = awaitValue({ model.state.value }) { !it.loading && done(it) }

    /**
     * readyForReviews sets things up through the repository, behind the model's back, so the model
     * must load again to see it.
     */
    private fun ready(vararg reviews: Triple<Int, String?, Int>): List<String> =
        signedIn.readyForReviews(*reviews).also { model.load() }

    /** What the stand-in holds for the store's reviews, by review id. */
    private fun stored() = runBlocking { repository.getAllReviews(ReviewFilters(storeIds = listOf(store.id))) }
        .associate { it.reviewId to Triple(it.status, it.answeredBy, it.publishedReply) }

    /**
     * single fails if the id is absent or listed twice.
     */
    private fun ReplyCentralScreenModel.State.review(id: String) = reviews.single { it.reviewId == id }

    /**
     * The status moves from MISSING_ACCOUNT to MISSING_PAGE to MISSING_SETUP to READY_TO_REVIEWS
     * as the account is connected, a page is chosen and training is finished.
     */
    @Test
    fun connectsTheAccountChoosesAPageAndFinishesTheSetUp() {
        model.load()
        state { it.status == SocialMediaCheckInStatus.MISSING_ACCOUNT }
        model.onConnectAccount()
        // The sign-in URL comes as an OpenUrl event; fetched, it is the page naming this store.
        val url = awaitValue({ events.filterIsInstance<Events.OpenUrl>() }) { it.isNotEmpty() }.single().url
        assertTrue(URI(url).toURL().readText().contains("Connect a business account for ${store.name}"))
        // The pages field is comma-separated, so the one form post creates both pages, in this
        // order.
        connectAccount(url, signedIn.user.email, "Fix It Main, Fix It Annex")
        val pages = state { it.status == SocialMediaCheckInStatus.MISSING_PAGE }.pages
        assertEquals(listOf("Fix It Main", "Fix It Annex"), pages.map { it.name })
        model.onSearchPages("annex")
        state { it.pages.map { p -> p.name } == listOf("Fix It Annex") }

        val main = pages.first()
        // Both reviews are published on the first page before it is chosen, so both appear as
        // training candidates.
        val (good, _) = publish(main.id, Triple(5, "Great fix on my screen.", 1), Triple(2, "Slow service.", 2))
        model.onChoosePage(main)
        val training = state { it.status == SocialMediaCheckInStatus.MISSING_SETUP }.training
        assertEquals(2, training.size)
        // Only the five-star review is marked, yet set-up still finishes and both reviews are then
        // listed.
        model.onTrainingSelect(good, true)
        model.onFinishTraining()
        assertEquals(2, state { it.status == SocialMediaCheckInStatus.READY_TO_REVIEWS }.reviews.size)
        assertEquals(main.id, runBlocking { repository.getSocialMediaConfigStore(store.id) }?.pageId)
        assertEquals(true, runBlocking { repository.getReviewConfigStore(store.id) }?.setupFinished)
    }

    @Test
    fun listsFiltersAndRefreshesReviews() {
        // A 5, a 2 and a comment-less 3, published 1, 2 and 3 days ago; all start as
        // REQUIRE_ATTENTION.
        val (five, two, _) = ready(Triple(5, "Great fix on my screen.", 1), Triple(2, "Slow service.", 2), Triple(3, null, 3))
        assertEquals(setOf(REQUIRE_ATTENTION), state { it.reviews.size == 3 }.reviews.map { it.status }.toSet())
        // A star filter of 2 leaves only the two-star review.
        model.onFilter(null, ReviewTypeFilter.ALL, 2)
        state { it.reviews.map { r -> r.reviewId } == listOf(two) }
        // These reviews all came from the page, so the INTERNAL type shows none.
        model.onFilter(null, ReviewTypeFilter.INTERNAL, null)
        state { it.reviews.isEmpty() && it.typeFilter == ReviewTypeFilter.INTERNAL }
        model.onFilter(REQUIRE_ATTENTION, ReviewTypeFilter.GOOGLE, null)
        state { it.reviews.size == 3 }

        // Published 0 days ago, the new review is the newest, so after the refresh the order is
        // new, five, two.
        val (new) = publish(runBlocking { repository.getSocialMediaConfigStore(store.id) }!!.pageId!!, Triple(4, "Fast and fair.", 0))
        model.onRefreshReviews()
        assertEquals(listOf(new, five, two), state { it.reviews.size == 4 }.reviews.take(3).map { it.reviewId })
        // (5 + 2 + 3 + 4) / 4 = 3.5 gives the average in the summary.
        state { it.analytics?.summary?.startsWith("4 reviews, average 3.5 stars") == true } // the Analytics tab counts it too
    }

    @Test
    fun repliesWithTheAiOrOwnTextApprovesAndDiscards() {
        val (five, two, three, one) = ready(Triple(5, "Great fix.", 1), Triple(2, "Slow service.", 2), Triple(3, null, 3), Triple(1, "Never again.", 4))
        val shown = state { it.reviews.size == 4 }

        model.onSuggestAnswer(shown.review(two))
        // The AI suggestion lands in drafts keyed by the review's id field, not by reviewId;
        // onReply then publishes that draft, stored as answered by AI.
        val answer = awaitValue({ model.state.value.drafts[shown.review(two).id] }) { it != null }!!
        assertTrue(answer.startsWith("Hi Ann, We are sorry"))
        model.onReply(shown.review(two))

        model.onDraftChange(shown.review(five), "Thanks, Ann!")
        model.onReply(shown.review(five))

        model.onDraftChange(shown.review(three), "Thank you for the stars.")
        // Saving for approval sets WAITING_FOR_APPROVAL; shown is a snapshot from before this
        // change, so the review is read again from the current state.
        model.onSaveForApproval(shown.review(three))
        state { it.review(three).status == WAITING_FOR_APPROVAL }
        model.onReply(model.state.value.review(three)) // approving the waiting answer publishes it as the AI's

        model.onDraftChange(shown.review(one), "  ")
        model.onReply(shown.review(one)) // a blank reply is not sent
        // Discarding leaves no published reply and stores USER as the one who answered.
        model.onDiscard(shown.review(one))
        state { it.reviews.count { r -> r.status == REPLIED } == 3 && it.review(one).status == DISCARDED }

        // stored() reads through the repository, so this map checks the backend rather than the
        // model.
        assertEquals(
            mapOf(
                two to Triple(REPLIED, AI, answer), five to Triple(REPLIED, USER, "Thanks, Ann!"),
                three to Triple(REPLIED, AI, "Thank you for the stars."), one to Triple<ReviewReviewStatus?, ReviewAnsweredBy?, String?>(DISCARDED, USER, null),
            ),
            stored(),
        )
    }

    @Test
    fun sendsReviewRequestsFromAnUploadWithinTheLimitAndShowsAnalytics() {
        ready(Triple(5, "Great fix.", 1), Triple(2, "Slow service.", 2), Triple(4, "Fine.", 60))
        val loaded = state { it.notifications != null && it.analytics != null }
        // With the default period the 60-day-old review is left out: (5 + 2) / 2 = 3.5.
        assertEquals("2 reviews, average 3.5 stars: 1 positive, 0 neutral, 1 negative.", loaded.analytics?.summary)
        model.onAnalyticsDays(90)
        // Over 90 days all three count: (5 + 2 + 4) / 3 ≈ 3.67, shown as 3.7.
        state { it.analytics?.summary?.startsWith("3 reviews, average 3.7 stars") == true }

        // The third argument, 2, is the recipient limit that is read back below.
        model.onSettingsChange(true, false, 2, 0, "Rate us", "Tell us how we did.", "", "")
        model.onSaveSettings()
        awaitValue({ events.filterIsInstance<Events.Notification>() }) { it.isNotEmpty() }
        assertEquals(2, runBlocking { repository.getReviewStoreConfigNotifications(store.id) }.recipientClientsLimit)

        val csv = File.createTempFile("recipients", ".csv").apply {
            writeText("First name,Last name,E-mail,Country code,Phone,Notes\nAnn,Lee,ann@buyer.test,,,\nBad,Mail,not-an-email,,,\nCal,Ray,cal@buyer.test,,,\nDee,Fox,dee@buyer.test,,,\n")
        }
        model.onImportFile(csv.path)
        val rows = state { it.csvRows.size == 4 }.csvRows
        // The invalid address is flagged but does not use up the limit; Ann and Cal fill the two
        // places, so Dee exceeds it.
        assertEquals(listOf(false, true, false, false) to listOf(false, false, false, true), rows.map { !it.isEmailValid } to rows.map { it.exceedLimit })
        model.onUpload()
        // Only the two rows within the limit are sent, leaving 0 available contacts.
        val sent = state { it.recipients.size == 2 && it.available?.let { a -> a.availableContacts == 0 } == true }.recipients
        assertEquals(setOf("ann@buyer.test", "cal@buyer.test"), sent.map { it.email }.toSet())
        assertTrue(StandInBackend.control("mails").contains("\"to\":\"ann@buyer.test\",\"subject\":\"Rate us\""))

        // The customer answers the request on the review page: an internal review comes in.
        post("/reviews/leave/${sent.first { it.email == "ann@buyer.test" }.id}", "rate=4&feedback=Quick", "application/x-www-form-urlencoded")
        model.onFilter(null, ReviewTypeFilter.INTERNAL, null)
        val internal = state { it.reviews.size == 1 }.reviews.single().review!!
        assertEquals(Triple(ReviewReviewTypes.INTERNAL, 4, "Quick"), Triple(internal.type, internal.rating, internal.comment))
    }

    @Test
    fun aFailingActionIsReported() {
        ready(Triple(5, "Great fix.", 1))
        state { it.status == SocialMediaCheckInStatus.READY_TO_REVIEWS }
        // A page from another account is refused, giving exactly one ERROR notification.
        model.onChoosePage(SocialMediaPage("page-of-someone-else", "acc-other", "Other"))
        awaitValue({ events.filterIsInstance<Events.Notification>().map { it.type } }) { it == listOf(NotificationType.ERROR) }
    }

    @Test
    fun opensTheTicketOfAReviewLeftFromTheTicketsReviewRequest() {
        ready(Triple(5, "Great fix.", 1))
        val deps = signedIn.deps
        val (ticket, checkIn, customer) = signedIn.checkedInTicket()
        // There are two status changes but only one mailed link, as the assertion below requires.
        signedIn.changeStatus(checkIn, 2) // the program asks for the ticket's review request at each change
        val links = reviewLinks(customer.email!!)
        assertEquals(1, links.size, "one review request per ticket")
        post(links.single(), "rate=2&feedback=Still cracked", "application/x-www-form-urlencoded")

        model.load()
        val loaded = state { it.tickets.isNotEmpty() }
        // tickets holds the review ids tied to a ticket; the review posted through the link is the
        // only one of them.
        val review = loaded.reviews.single { it.reviewId in loaded.tickets }
        assertEquals("Still cracked", review.review?.comment)
        model.onOpenTicket(review)
        val opened = awaitValue({ events.filterIsInstance<Events.OpenTicket>() }) { it.isNotEmpty() }.single().ticket
        // ReviewsTicketsSummaryScreen builds its model from the opened ticket.
        useAppResources()
        val summary = TicketsSummaryScreenModel(opened, store, signedIn.user, signedIn.organization, deps.pusherRepository, deps.checkInRepository,
            deps.paymentsRepository, deps.organizationRepository, deps.deviceRepository, deps.utilRepository, deps.customerRepository)
        val expected = Triple(ticket.id, customer.id, listOf(checkIn.id))
        // The summary model built from the opened ticket shows the same ticket, customer and
        // single check-in.
        awaitValue({ summary.state.value.let { Triple(it.ticket.id, it.selectedCustomer?.id, it.checkins.map { c -> c.id }) } }) { it == expected }
    }
}
