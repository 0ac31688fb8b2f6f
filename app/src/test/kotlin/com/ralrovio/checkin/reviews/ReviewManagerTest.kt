/*
 * Drives ReviewManagerScreenModel over two stores, the signed-in one and annex, and reads results
 * only from the model's state or from the reviews repository. shown waits until loading has
 * finished and a condition holds. reviewIds narrows that to an exact, ordered list of review ids.
 * Each test calls load first. It then changes the search, the store, the rating or the assigned
 * set, and waits for the list that change should give.
 */
package com.ralrovio.checkin.reviews

import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.reply.central.ReviewManagerScreenModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

/** The reviews manager jobs (reviews across stores, assigning reviews to stores), through ReviewManagerScreenModel. */
class ReviewManagerTest {
    private val signedIn = StandInBackend.signedInStore()
    private val annex = signedIn.addStore("Fix It Annex")
    private val repository = signedIn.deps.replyCentralRepository
    private val model = ReviewManagerScreenModel(signedIn.organization, signedIn.user, repository, signedIn.deps.organizationRepository)

    private fun shown(done: (ReviewManagerScreenModel.State) -> Boolean) = awaitValue({ model.state.value }) { !it.loading && done(it) }

    private fun reviewIds(expected: List<String>) = shown { it.reviews.map { r -> r.reviewId } == expected }

    @Test
    fun listsTheOrganizationsReviewsAndAssignsReviewsToAStore() {
        // readyForReviews returns one id per triple, in the order given. The first value of each
        // triple is a rating: onRating(5) later keeps only the first review.
        val (five, two, four) = signedIn.readyForReviews(Triple(5, "Great fix.", 1), Triple(2, "Slow service.", 2), Triple(4, "Fine.", 3))
        model.load()
        assertEquals(setOf(signedIn.store.id, annex.id), shown { it.stores.size == 2 }.stores.map { it.id }.toSet())
        // All three reviews across both stores come back in creation order, and total counts them.
        assertEquals(3, reviewIds(listOf(five, two, four)).total)
        model.onSearch("slow")
        reviewIds(listOf(two))
        // An empty search brings back the full list before the assignment step.
        model.onSearch("")

        model.onAssignStore(annex)
        awaitValue({ model.state.value.assignStore }) { it != null }
        model.onToggleAssigned(five, true)
        model.onToggleAssigned(four, true)
        model.onSaveAssigned()
        // Saving writes the ticked ids to the annex in the repository, which is read directly
        // rather than through the screen.
        awaitValue({ runBlocking { repository.getAssignedReviewsStore(annex.id) }.toSet() }) { it == setOf(five, four) }
        model.onStore(annex)
        reviewIds(listOf(five, four))
        model.onRating(5)
        reviewIds(listOf(five))

        // A second save replaces the assigned set rather than adding to it. five stays, four
        // leaves and two joins, so the annex holds five and two.
        model.onToggleAssigned(four, false)
        model.onToggleAssigned(two, true)
        model.onSaveAssigned()
        awaitValue({ runBlocking { repository.getAssignedReviewsStore(annex.id) }.toSet() }) { it == setOf(five, two) }
        model.onRating(null)
        reviewIds(listOf(five, two))
    }

    @Test
    fun pagesThroughOneStoresReviews() {
        // 51 reviews on one store.
        val ids = signedIn.readyForReviews(*Array(51) { Triple(4, "Review $it", it) })
        model.load()
        model.onStore(signedIn.store)
        // The first page holds 50 and still allows fetching more. After onFetchMore all 51 show
        // and allowFetchMore turns false.
        assertEquals(true, reviewIds(ids.take(50)).allowFetchMore)
        model.onFetchMore()
        assertEquals(false, reviewIds(ids).allowFetchMore)
    }
}
