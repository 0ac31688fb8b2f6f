// Stand-in for the program's backend: reviews (connected account and pages, reviews, replies, review requests).
package com.adcentral.server

import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.review.GetAnyReviewStoreInfoRequest
import com.adcentral.client.model.review.GetOrCreateReviewOrganizationsConfigRequest
import com.adcentral.client.model.review.GetOrCreateReviewOrganizationsConfigResponse
import com.adcentral.client.model.review.GetReviewsStoreManagerRequest
import com.adcentral.client.model.review.GetStoresStoreReviewsRequest
import com.adcentral.client.model.review.ReviewActivityFeed
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewRecipientClient
import com.adcentral.client.model.review.ReviewRecipientEmail
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.client.model.review.ReviewRecipientSms
import com.adcentral.client.model.review.ReviewReview
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.review.ReviewSentimentTypes
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.client.model.review.ReviewSmsStatus
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.review.ReviewStoreConfigNotifications
import com.adcentral.client.model.review.ReviewStoreInfo
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.client.model.review.StoreStoreReviewInfo
import com.adcentral.client.model.review.UpdateReviewConfigStoreRequest
import com.adcentral.client.model.review.VerifyCprStoreReviewRequest
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.adcentral.client.model.socialMedia.SocialMediaPageStatus
import com.ralrovio.checkin.server.model.replycentral.AccountConnectionRequest
import com.ralrovio.checkin.server.model.replycentral.GetUserAnsweredReviewsRequest
import com.ralrovio.checkin.server.model.replycentral.GetUserAnsweredReviewsResponse
import com.ralrovio.checkin.server.model.replycentral.RefreshAccountPages
import com.ralrovio.checkin.server.model.replycentral.RefreshPageReviews
import com.ralrovio.checkin.server.model.replycentral.SocialMediaPagesRequest
import com.ralrovio.checkin.server.model.replycentral.SocialMediaPagesResponse
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.checkin.server.model.review.GetReviewsAnalyticsRequest
import com.ralrovio.checkin.server.model.review.LeaveInternalSubmitRequest
import com.ralrovio.checkin.server.model.review.ReviewAiResponse
import com.ralrovio.checkin.server.model.review.ReviewStoreConfigNotificationsRequest
import com.ralrovio.checkin.server.model.review.ReviewStoreConfigNotificationsResponse
import com.ralrovio.checkin.server.model.review.StoreAvailableRecipientResponse
import com.ralrovio.checkin.server.model.review.StoreRequest
import com.ralrovio.checkin.server.model.review.TrainingStoreReviewDto
import com.ralrovio.checkin.server.model.review.UpdatePageRequest
import com.ralrovio.checkin.server.model.review.UpdateStoreReviewRequest
import com.ralrovio.checkin.server.model.review.VerifyCsvUsersRequest
import com.ralrovio.checkin.server.model.review.VerifyCsvUsersResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receiveParameters
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.Serializable

/** Reviews published on a page (the stand-in for the review site): added by tests and tries through the control route. */
@Serializable
class PageReviews(val pageId: String = "", val reviews: List<ReviewReview> = emptyList())

class ReviewsData {
    val authCodes = HashMap<String, Int>()
    val socialConfigs = HashMap<Int, SocialMediaConfigStore>()
    val pages = LinkedHashMap<String, SocialMediaPage>()
    val reviews = LinkedHashMap<String, ReviewReview>()
    val storeReviews = LinkedHashMap<String, ReviewStoreReview>()
    val selected = HashMap<Int, MutableSet<String>>()
    val organizationConfigs = HashMap<Int, ReviewOrganizationConfig>()
    val storeConfigs = HashMap<Int, ReviewStoreConfig>()
    val notificationConfigs = HashMap<Int, ReviewStoreConfigNotifications>()
    val websiteConfigs = HashMap<String, ReviewWebsiteConfig>()
    val emailConfigs = HashMap<String, ReviewEmailConfig>()
    val smsConfigs = HashMap<String, ReviewSmsConfig>()
    val recipients = LinkedHashMap<String, ReviewRecipientClient>()
    val activity = mutableListOf<ReviewActivityFeed>()
    val training = HashMap<Int, List<TrainingStoreReviewDto>>()

    fun storeReviewsOf(storeIds: Collection<Int>) = storeReviews.values.filter { it.storeId in storeIds }.map { it.copy(review = reviews[it.reviewId]) }
}

val Backend.reviews: ReviewsData get() = moduleData.reviews

/** The sentiment read from a review's stars. */
fun ReviewReview.sentiment(): ReviewSentimentTypes = when {
    rating >= 4 -> ReviewSentimentTypes.POSITIVE
    rating == 3 -> ReviewSentimentTypes.NEUTRAL
    else -> ReviewSentimentTypes.NEGATIVE
}

fun ReviewReview.analytic() = ReviewAnalytic("an-$id", id, sentiment(), comment?.substringBefore('.')?.trim()?.take(120))

/**
 * The "AI answer": a plain reply built from the review (stand-in for the outside text service): the reviewer's
 * first name, thanks or an apology by the stars, the point they made, the manager's hint, and the signature.
 */
fun ReviewReview.aiAnswer(hint: String? = null, signature: String? = null): String {
    val name = reviewerName.trim().substringBefore(' ').ifBlank { "there" }
    val point = comment?.trim()?.substringBefore('.')?.takeIf { it.isNotBlank() }?.let { " You wrote: \"${it.take(80)}\"." }.orEmpty()
    val body = when (sentiment()) {
        ReviewSentimentTypes.POSITIVE -> "Thank you for your $rating-star review!$point We are glad you liked our service and hope to see you again."
        ReviewSentimentTypes.NEUTRAL -> "Thank you for your feedback.$point We are always working to do better and hope to exceed your expectations next time."
        ReviewSentimentTypes.NEGATIVE -> "We are sorry your visit did not meet your expectations.$point Please contact us so we can make it right."
    }
    return listOfNotNull("Hi $name,", body, hint?.takeIf { it.isNotBlank() }, signature?.takeIf { it.isNotBlank() }).joinToString(" ")
}

/** Stores of [storeIds] the user may see; one they may not is refused. */
fun Backend.reviewStores(userId: String, storeIds: Collection<Int>): List<Int> = storeIds.distinct().onEach { storeOf(userId, it) }

private fun Backend.storesOfOrganization(userId: String, organizationId: Int): List<Int> {
    if (organizationOf(userId)?.id != organizationId) forbidden("organization $organizationId")
    return stores.values.map { it.store }.filter { it.organizationId == organizationId }.map { it.id }
}

/** Brings the reviews of the store's page and the reviews assigned to it into the store's list (new ones need attention). */
private fun Backend.syncStoreReviews(storeId: Int) {
    val data = reviews
    val pageId = data.socialConfigs[storeId]?.takeIf { it.status == SocialMediaPageStatus.CONNECTED }?.pageId
    val wanted = data.reviews.values.filter { (pageId != null && it.pageId == pageId) || it.id in data.selected[storeId].orEmpty() }
    val autoReply = organizationOfStore(storeId)?.let { data.organizationConfigs[it] }
    for (review in wanted) {
        val key = "$storeId/${review.id}"
        if (key in data.storeReviews) continue
        val replied = review.reply != null
        val auto = !replied && autoReply?.autoReply == true && review.sentiment() == ReviewSentimentTypes.POSITIVE
        val reply = if (auto) review.aiAnswer(signature = autoReply?.signature) else review.reply
        if (auto) data.reviews[review.id] = review.copy(reply = reply, replyDate = Clock.System.now())
        data.storeReviews[key] = ReviewStoreReview(
            id = key, storeId = storeId, reviewId = review.id,
            status = if (replied || auto) ReviewReviewStatus.REPLIED else ReviewReviewStatus.REQUIRE_ATTENTION,
            publishedReply = reply, answeredBy = if (auto) ReviewAnsweredBy.AI else null, updateTime = Clock.System.now(),
        )
    }
}

private fun Backend.organizationOfStore(storeId: Int): Int? = stores[storeId]?.store?.organizationId

private fun Backend.storeReview(storeId: Int, reviewId: String): ReviewStoreReview =
    reviews.storeReviews[reviewId]?.takeIf { it.storeId == storeId } ?: reviews.storeReviews["$storeId/$reviewId"] ?: notFound("review $reviewId")

/** The store's review-request settings, made with [defaults] the first time. */
private fun Backend.notificationConfig(storeId: Int, defaults: ReviewStoreConfigNotificationsRequest = ReviewStoreConfigNotificationsRequest(storeId)) =
    reviews.notificationConfigs.getOrPut(storeId) {
        val data = reviews
        val website = ReviewWebsiteConfig(newToken("web-"), storeId).also { data.websiteConfigs[it.id!!] = it }
        val email = ReviewEmailConfig(newToken("mail-"), storeId, "How did we do?", "Tell us about your visit.").also { data.emailConfigs[it.id!!] = it }
        val sms = ReviewSmsConfig(newToken("sms-"), storeId, "How did we do? Tell us about your visit.").also { data.smsConfigs[it.id!!] = it }
        ReviewStoreConfigNotifications(storeId, defaults.allowEmail, defaults.allowSms, email.id, sms.id, website.id,
            defaults.recipientClientsLimit, defaults.delayReviewRequestTime)
    }

private fun monthOf(instant: Instant) = instant.toLocalDateTime(TimeZone.UTC).let { it.year * 12 + it.monthNumber }

/** Review requests a store sent this month from uploads (the monthly limit counts them). */
private fun Backend.uploadedThisMonth(storeId: Int): Int = reviews.recipients.values.count {
    it.storeId == storeId && it.originLocation == ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD &&
        it.createTime?.let(::monthOf) == monthOf(Clock.System.now())
}

private fun CsvUser.NewCsvUser.checked(exceeds: Boolean) = copy(
    isEmailValid = email.isBlank() || Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.trim()),
    isPhoneValid = phoneNumber.isBlank() || Backend.digits(phoneNumber).length in 6..15,
    isNameValid = firstName.isNotBlank(),
    exceedLimit = exceeds,
)

private fun CsvUser.NewCsvUser.usable() = isNameValid && isEmailValid && isPhoneValid && (email.isNotBlank() || phoneNumber.isNotBlank())

/** The rows checked, those past the store's monthly limit marked. */
private fun Backend.checkRows(storeId: Int, rows: List<CsvUser.NewCsvUser>): List<CsvUser.NewCsvUser> {
    var room = notificationConfig(storeId).recipientClientsLimit - uploadedThisMonth(storeId)
    return rows.map { row -> row.checked(false).let { if (it.usable()) it.checked(room-- <= 0) else it } }
}

/** Sends a review request (mail and/or SMS, as the store allows) and keeps the recipient. */
private fun Backend.sendReviewRequest(recipient: ReviewRecipientClient, baseUrl: String): ReviewRecipientClient {
    val config = notificationConfig(recipient.storeId)
    val store = storeState(recipient.storeId).store
    val link = "$baseUrl/reviews/leave/${recipient.id}"
    val now = Clock.System.now()
    val email = recipient.email?.takeIf { config.allowEmail && it.isNotBlank() }?.let { to ->
        val template = config.emailConfigId?.let { reviews.emailConfigs[it] }
        val text = "${template?.body.orEmpty()} $link".trim()
        mail(to, template?.subject ?: "How was your visit to ${store.name}?", text, link)
        ReviewRecipientEmail(newToken("em-"), content = text, createTime = now, processedTime = now, updateTime = now)
    }
    val sms = recipient.phone?.takeIf { config.allowSms && it.isNotBlank() }?.let { phone ->
        val text = "${config.smsConfigId?.let { reviews.smsConfigs[it] }?.message.orEmpty()} $link".trim()
        smsSent += SmsRecord(Backend.digits(recipient.countryCode), Backend.digits(phone), "", "review request: $text", now(), now())
        ReviewRecipientSms(newToken("sm-"), status = ReviewSmsStatus.SENT, content = text, createTime = now, updateTime = now)
    }
    return recipient.copy(recipientEmail = email, recipientSms = sms).also { reviews.recipients[it.id!!] = it }
}

/** A ticket's review request to its customer, once per ticket (the program asks on each status change); the delay is not waited for. */
fun Backend.ticketReviewRequest(ticket: CheckInTicket, baseUrl: String) {
    val customer = customerOf(ticket) ?: return
    if (reviews.recipients.values.any { it.ticketUuid == ticket.uuid }) return
    val now = Clock.System.now()
    sendReviewRequest(ReviewRecipientClient(newToken("rcp-"), ticket.storeId, customer.name.substringBefore(' '), customer.name.substringAfter(' ', "").ifBlank { null },
        customer.email, customer.phoneCode, customer.phoneNumber.ifBlank { null }, true, ticketUuid = ticket.uuid, createTime = now, updateTime = now), baseUrl)
}

fun ApiRegistry.reviewClients() {
    client("ReviewClient") {
        method<List<ReviewStoreReview>>("getReviewsWithStoreReview") {
            val f = arg<ReviewFilters>("filters")
            backend.reviews.storeReviewsOf(backend.reviewStores(userId, f.storeIds)).filter { sr ->
                val review = sr.review ?: return@filter false
                (f.statuses.isEmpty() || sr.status in f.statuses) && (f.types == null || review.type in f.types!!) &&
                    (f.ratings == null || review.rating in f.ratings!!) &&
                    (f.fromDate == null || review.reviewExternalDate >= f.fromDate!!) && (f.toDate == null || review.reviewExternalDate <= f.toDate!!)
            }.sortedByDescending { it.review?.reviewExternalDate }.drop(f.skip).take(f.limit)
        }
        method<StoreStoreReviewInfo>("getStoresWithStoreReview") { backend.storeStoreReviews(userId, arg("filters")) }
        method<List<ReviewReview>>("getReviewsByPagesIds") {
            val pages = arg<List<String>>("pagesIds").toSet()
            val mine = backend.storesOf(userId, activeOnly = false).mapNotNull { backend.reviews.socialConfigs[it.id]?.pageId }.toSet()
            backend.reviews.reviews.values.filter { it.pageId in pages && it.pageId in mine }.sortedByDescending { it.reviewExternalDate }
        }
        method<ReviewAnalytic>("getReviewAnalytics") {
            val storeId = arg<Int>("storeId")
            backend.reviewAnalytic(userId, storeId, arg<String?>("pageId"), arg("from"), arg("to"))
        }
        method<Unit>("createActivityFeed") {
            val feed = arg<ReviewActivityFeed>("activityFeed")
            backend.storeOf(userId, feed.storeId)
            backend.reviews.activity += feed.copy(id = backend.newToken("act-"), userId = feed.userId ?: userId, createTime = Clock.System.now())
        }
        method<List<ReviewRecipientClient>>("getReviewRecipientClientByFilter") {
            val storeIds = session.storeId?.let { listOf(backend.storeOf(userId, it).store.id) } ?: backend.storesOf(userId, false).map { it.id }
            val text = arg<String?>("textFilter").orEmpty().trim()
            val origins = arg<List<ReviewRecipientOriginLocationTypes>?>("ticketList")
            val from = arg<Instant>("fromDate")
            val to = arg<Instant>("toDate")
            backend.reviews.recipients.values.filter { r ->
                r.storeId in storeIds && r.createTime.let { it != null && it >= from && it <= to } && (origins == null || r.originLocation in origins) &&
                    (text.isEmpty() || listOfNotNull(r.firstName, r.lastName, r.email, r.phone).any { it.contains(text, true) })
            }.sortedByDescending { it.createTime }.drop(arg("skip")).take(arg("limit"))
        }

        // Reviews assigned to a store by the reviews manager
        method<List<String>>("getSelectedReviewsIdsStore") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.reviews.selected[storeId].orEmpty().toList()
        }
        for (name in listOf("addReviewStore", "createReviewStore")) method<Unit>(name) {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val reviewId = arg<String?>("reviewId") ?: arg<String>("item")
            if (reviewId !in backend.reviews.reviews) notFound("review $reviewId")
            backend.reviews.selected.getOrPut(storeId) { mutableSetOf() } += reviewId
            backend.syncStoreReviews(storeId)
        }
        for (name in listOf("removeReviewStore", "deleteReviewStore")) method<Unit>(name) {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val reviewId = arg<String?>("reviewId") ?: arg<String>("item")
            backend.reviews.selected[storeId]?.remove(reviewId)
            val pageId = backend.reviews.socialConfigs[storeId]?.pageId
            if (backend.reviews.reviews[reviewId]?.pageId != pageId || pageId == null) backend.reviews.storeReviews.remove("$storeId/$reviewId")
        }

        // Settings
        method<ReviewOrganizationConfig>("getConfigOrganization") {
            val organizationId = arg<Int>("organizationId")
            backend.readableOrganization(userId, organizationId)
            backend.reviews.organizationConfigs[organizationId] ?: ReviewOrganizationConfig(organizationId)
        }
        method<Unit>("createOrUpdateReviewConfigOrganization") {
            val config = arg<ReviewOrganizationConfig>("config")
            backend.storesOfOrganization(userId, config.organizationId)
            backend.reviews.organizationConfigs[config.organizationId] = config
        }
        method<ReviewStoreConfig?>("getConfigStoresById") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.reviews.storeConfigs[storeId]
        }
        for ((name, key) in listOf("createOrUpdateReviewConfigStore" to "configStore", "updateConfigStore" to "config")) method<Unit>(name) {
            val config = arg<ReviewStoreConfig>(key)
            backend.storeOf(userId, config.storeId)
            backend.reviews.storeConfigs[config.storeId] = config
        }
        method<String>("updateStoreReviewWebsiteConfig") {
            val config = arg<ReviewWebsiteConfig>("config").let { it.copy(id = it.id ?: backend.newToken("web-")) }
            backend.storeOf(userId, config.storeId)
            config.id!!.also { backend.reviews.websiteConfigs[it] = config }
        }
        method<String>("updateStoreReviewEmailConfig") {
            val config = arg<ReviewEmailConfig>("config").let { it.copy(id = it.id ?: backend.newToken("mail-")) }
            backend.storeOf(userId, config.storeId)
            config.id!!.also { backend.reviews.emailConfigs[it] = config }
        }
        method<String>("updateStoreReviewSmsConfig") {
            val config = arg<ReviewSmsConfig>("config").let { it.copy(id = it.id ?: backend.newToken("sms-")) }
            backend.storeOf(userId, config.storeId)
            config.id!!.also { backend.reviews.smsConfigs[it] = config }
        }
        method<Int>("createOrUpdateStoreConfigNotifications") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.reviews.notificationConfigs[storeId] = ReviewStoreConfigNotifications(
                storeId, arg("allowEmailNotifications"), arg("allowSmsNotifications"), arg("emailConfigId"), arg("smsConfigId"),
                arg("websiteConfigId"), arg("recipientClientsLimit"), arg("delayReviewRequestTime"),
            )
            storeId
        }
        reportClients()
    }

    client("SocialMediaClient") {
        method<SocialMediaConfigStore?>("getSocialMediaConfigStoreBy") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            backend.reviews.socialConfigs[storeId]
        }
        method<Unit>("updateSocialMediaConfigStore") {
            val config = arg<SocialMediaConfigStore>("configStore")
            backend.storeOf(userId, config.storeId)
            config.pageId?.let { page -> if (backend.reviews.pages[page]?.accountId != config.accountId) refuse(HttpStatusCode.BadRequest, "page $page is not the account's") }
            backend.reviews.socialConfigs[config.storeId] = config
            backend.syncStoreReviews(config.storeId)
        }
        method<SocialMediaPage?>("getSocialMediaPage") { backend.reviews.pages[arg<String>("pageId")] }
        method<Unit>("createOrUpdateSocialMediaAuthCode") {
            val entity = arg<SocialMediaAuthChallengeCode>("entity")
            backend.storeOf(userId, entity.storeId)
            if (entity.challengeCode.isBlank()) refuse(HttpStatusCode.BadRequest, "challenge code needed")
            backend.reviews.authCodes[entity.challengeCode] = entity.storeId
        }
    }
}

private fun Backend.storeStoreReviews(userId: String, f: StoreStoreReviewFilters): StoreStoreReviewInfo {
    val storeIds = f.storeIds.ifEmpty { storesOfOrganization(userId, f.organizationId) }.let { reviewStores(userId, it) }
    val all = reviews.storeReviewsOf(storeIds).filter { sr ->
        val review = sr.review ?: return@filter false
        (f.fromDate == null || review.reviewExternalDate >= f.fromDate!!) && (f.toDate == null || review.reviewExternalDate <= f.toDate!!) &&
            (f.search.isNullOrBlank() || listOfNotNull(review.reviewerName, review.comment).any { it.contains(f.search!!.trim(), true) })
    }.sortedByDescending { it.review?.reviewExternalDate }
    return StoreStoreReviewInfo(all.drop(f.skip).take(f.limit), all.size)
}

/** One analytic for the store's reviews in the period: the sentiment most of them carry and a summary of counts. */
private fun Backend.reviewAnalytic(userId: String, storeId: Int, pageId: String?, from: Instant, to: Instant): ReviewAnalytic {
    storeOf(userId, storeId)
    val list = reviews.storeReviewsOf(listOf(storeId)).mapNotNull { it.review }
        .filter { it.reviewExternalDate in from..to && (pageId == null || it.pageId == pageId) }
    val counts = ReviewSentimentTypes.entries.associateWith { type -> list.count { it.sentiment() == type } }
    val average = if (list.isEmpty()) 0.0 else list.sumOf { it.rating }.toDouble() / list.size
    val top = counts.maxByOrNull { it.value }?.takeIf { it.value > 0 }?.key ?: ReviewSentimentTypes.NEUTRAL
    return ReviewAnalytic(
        "an-$storeId", null, top,
        "${list.size} reviews, average %.1f stars: %d positive, %d neutral, %d negative.".format(
            average, counts[ReviewSentimentTypes.POSITIVE], counts[ReviewSentimentTypes.NEUTRAL], counts[ReviewSentimentTypes.NEGATIVE]),
    )
}

fun Route.reviewRoutes(backend: Backend) {
    // The account's sign-in page (stand-in for the review site's OAuth page): naming the account and its
    // pages completes the connection of the store that asked for this challenge code.
    get("/social-media/auth/google") {
        val code = call.request.queryParameters["challengeCode"].orEmpty()
        val store = backend.locked { reviews.authCodes[code]?.let { storeState(it).store } } ?: notFound("challenge code")
        call.respondText(
            """<html><body><h2>Connect a business account for ${store.name.escapeHtml()}</h2><form method="post">
              |<input type="hidden" name="challengeCode" value="${code.escapeHtml()}">
              |Account e-mail <input name="email"><br>Business pages (comma separated) <input name="pages" value="${store.name.escapeHtml()}"><br>
              |<button>Allow access</button></form></body></html>""".trimMargin(),
            ContentType.Text.Html,
        )
    }
    // Any e-mail typed into this form connects an account and creates its pages, with no password
    // or consent step, whereas Google's OAuth sign-in authenticates the account holder before
    // handing back to the caller.
    post("/social-media/auth/google") {
        val form = call.receiveParameters()
        val email = form["email"]?.trim().orEmpty().ifEmpty { refuse(HttpStatusCode.BadRequest, "account e-mail needed") }
        backend.locked {
            val storeId = reviews.authCodes.remove(form["challengeCode"].orEmpty()) ?: notFound("challenge code")
            val accountId = "acc-" + email.lowercase().hashCode().toUInt().toString(16)
            val names = form["pages"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            for (name in names) if (reviews.pages.values.none { it.accountId == accountId && it.name == name }) {
                val id = newToken("page-")
                reviews.pages[id] = SocialMediaPage(id, accountId, name)
            }
            reviews.socialConfigs[storeId] = SocialMediaConfigStore(storeId, accountId, null, SocialMediaPageStatus.CONNECTED)
        }
        call.respondText("<html><body><p>Account connected. You can close this page.</p></body></html>", ContentType.Text.Html)
    }
    post("/social-media/pages") {
        val session = call.session(backend)
        val r = call.body<SocialMediaPagesRequest>()
        call.answer(SocialMediaPagesResponse(backend.locked {
            if (storesOf(session.userId, false).none { reviews.socialConfigs[it.id]?.accountId == r.accountId }) forbidden("account ${r.accountId}")
            reviews.pages.values.filter { it.accountId == r.accountId && (r.search.isNullOrBlank() || it.name.contains(r.search!!.trim(), true)) }
                .drop(r.offset).take(r.first)
        }))
    }
    post("/social-media/stores/pages") {
        val session = call.session(backend)
        val r = call.body<UpdatePageRequest>()
        backend.locked {
            storeOf(session.userId, r.storeId)
            val config = reviews.socialConfigs[r.storeId]?.takeIf { it.status == SocialMediaPageStatus.CONNECTED } ?: refuse(HttpStatusCode.BadRequest, "no account connected")
            if (reviews.pages[r.pageId]?.accountId != config.accountId) notFound("page ${r.pageId}")
            reviews.socialConfigs[r.storeId] = config.copy(pageId = r.pageId)
            syncStoreReviews(r.storeId)
        }
        call.done()
    }
    post("/social-media/refresh-pages") {
        val session = call.session(backend)
        val storeId = call.body<RefreshAccountPages>().storeId
        backend.locked { storeOf(session.userId, storeId); reviews.socialConfigs[storeId] ?: refuse(HttpStatusCode.BadRequest, "no account connected") }
        call.done()
    }
    post("/social-media/refresh-reviews") {
        val session = call.session(backend)
        val storeId = call.body<RefreshPageReviews>().storeId
        backend.locked { storeOf(session.userId, storeId); syncStoreReviews(storeId) }
        call.done()
    }
    post("/reviews/stores/verify") {
        val session = call.session(backend)
        val storeId = call.body<VerifyCprStoreReviewRequest>().storeId
        backend.locked {
            storeOf(session.userId, storeId)
            reviews.socialConfigs[storeId]?.pageId ?: refuse(HttpStatusCode.BadRequest, "the store has no page")
            syncStoreReviews(storeId)
        }
        call.done()
    }
    post("/replycentral/account-connection") {
        val session = call.session(backend)
        val r = call.body<AccountConnectionRequest>()
        backend.locked {
            val store = storeOf(session.userId, r.storeId).store
            mail("support", "Account connection for ${store.name}", "${r.name} <${r.email}> ${r.phoneNumber} asks to connect store ${r.storeId} (user ${r.userId}).")
        }
        call.done()
    }
    put("/reviews/update") {
        val session = call.session(backend)
        val r = call.body<UpdateStoreReviewRequest>()
        val answer = backend.locked {
            storeOf(session.userId, r.storeId)
            val old = storeReview(r.storeId, r.reviewId)
            val now = Clock.System.now()
            val published = r.newStatus == ReviewReviewStatus.REPLIED
            if (published) {
                val text = r.message?.takeIf { it.isNotBlank() } ?: old.draftReply ?: refuse(HttpStatusCode.BadRequest, "reply text needed")
                reviews.reviews[old.reviewId]?.let { reviews.reviews[it.id] = it.copy(reply = text, replyDate = now) }
            }
            val updated = old.copy(
                status = r.newStatus, userId = r.userId ?: session.userId, answeredBy = r.answeredBy, attempt = old.attempt + 1, updateTime = now,
                draftReply = if (published) old.draftReply else r.message ?: old.draftReply,
                publishedReply = if (published) r.message?.takeIf { it.isNotBlank() } ?: old.draftReply else old.publishedReply,
            )
            reviews.storeReviews[updated.id] = updated
            updated.copy(review = reviews.reviews[updated.reviewId])
        }
        call.answer(answer)
    }
    post("/reviews/organizations/config") {
        val session = call.session(backend)
        val config = call.body<GetOrCreateReviewOrganizationsConfigRequest>().config
        call.answer(GetOrCreateReviewOrganizationsConfigResponse(backend.locked {
            storesOfOrganization(session.userId, config.organizationId)
            reviews.organizationConfigs.getOrPut(config.organizationId) { config }
        }))
    }
    // AI training: 1 proposes answers to the store's reviews, 2 keeps the chosen ones and finishes the set-up, 3 answers reviews.
    post("/reviews/ai/training") {
        val session = call.session(backend)
        val request = call.body<AcTrainingAiRequest>()
        val answer: AcTrainingAiResponse = backend.locked {
            storeOf(session.userId, request.storeId)
            val signature = organizationOfStore(request.storeId)?.let { reviews.organizationConfigs[it]?.signature }
            when (request) {
                is AcTrainingAiRequest.Phase1 -> AcTrainingAiResponse.Phase1(
                    reviews.storeReviewsOf(listOf(request.storeId)).mapNotNull { it.review }.filter { !it.comment.isNullOrBlank() }.map {
                        TrainingStoreReviewDto(it.id, it.comment!!, it.aiAnswer(signature = signature), false, it.rating)
                    }.also { reviews.training[request.storeId] = it },
                )
                is AcTrainingAiRequest.Phase2 -> {
                    val chosen = request.selectedTrainingReviews.associate { it.trainingReviewId to it.response }
                    reviews.training[request.storeId] = reviews.training[request.storeId].orEmpty().map {
                        chosen[it.trainingId]?.let { answer -> it.copy(response = answer, selected = true) } ?: it
                    }
                    val config = reviews.storeConfigs[request.storeId] ?: ReviewStoreConfig(request.storeId)
                    reviews.storeConfigs[request.storeId] = config.copy(setupFinished = true, threadId = config.threadId ?: newToken("thread-"))
                    AcTrainingAiResponse.Phase2
                }
                is AcTrainingAiRequest.Phase3 -> AcTrainingAiResponse.Phase3(request.reviews.map { ask ->
                    val review = reviews.reviews[ask.reviewId] ?: reviews.storeReviews[ask.reviewId]?.let { reviews.reviews[it.reviewId] } ?: notFound("review ${ask.reviewId}")
                    ReviewAiResponse(ask.reviewId, review.aiAnswer(ask.improveToComment, signature))
                })
            }
        }
        call.answer(answer)
    }
    post("/reviews/upload-csv") {
        val session = call.session(backend)
        val r = call.body<VerifyCsvUsersRequest>()
        val answer = backend.locked {
            storeOf(session.userId, r.storeId)
            val rows = checkRows(r.storeId, r.csvRows)
            val limit = notificationConfig(r.storeId).recipientClientsLimit
            val used = uploadedThisMonth(r.storeId)
            val importing = rows.count { it.usable() && !it.exceedLimit }
            VerifyCsvUsersResponse(rows.count { it.exceedLimit }, rows.count { !it.usable() }, importing, used, used + importing, limit, rows)
        }
        call.answer(answer)
    }
    post("/reviews/upload-users") {
        val session = call.session(backend)
        val r = call.body<VerifyCsvUsersRequest>()
        val answer = backend.locked {
            storeOf(session.userId, r.storeId)
            checkRows(r.storeId, r.csvRows).filter { it.usable() && !it.exceedLimit }.map { row ->
                val now = Clock.System.now()
                val sent = sendReviewRequest(
                    ReviewRecipientClient(
                        newToken("rcp-"), r.storeId, row.firstName, row.lastName, row.email.ifBlank { null }, row.countryCode,
                        row.phoneNumber.ifBlank { null }, originLocation = ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD,
                        additionalInfo = row.notes, createTime = now, updateTime = now,
                    ),
                    call.baseUrl,
                )
                CsvUser.RegisteredCsvUser(row.rowId, row.firstName, row.lastName, row.email, row.countryCode, row.phoneNumber, row.notes,
                    row.isEmailValid, row.isPhoneValid, row.isNameValid, sent.recipientEmail != null, sent.recipientSms != null)
            }
        }
        call.answer(answer)
    }
    post("/reviews/store-notifications-config") {
        val session = call.session(backend)
        val r = call.body<ReviewStoreConfigNotificationsRequest>()
        call.answer(ReviewStoreConfigNotificationsResponse(backend.locked { storeOf(session.userId, r.storeId); notificationConfig(r.storeId, r) }))
    }
    post("/reviews/available-contacts") {
        val session = call.session(backend)
        val storeId = call.body<StoreRequest>().storeId
        call.answer(backend.locked {
            storeOf(session.userId, storeId)
            val used = uploadedThisMonth(storeId)
            StoreAvailableRecipientResponse(used, (notificationConfig(storeId).recipientClientsLimit - used).coerceAtLeast(0))
        })
    }
    post("/reviews/analytics") {
        val session = call.session(backend)
        val r = call.body<GetReviewsAnalyticsRequest>()
        call.answer(backend.locked { reviewAnalytic(session.userId, r.storeId, null, r.from, r.to) })
    }
    post("/reviews/users") {
        val session = call.session(backend)
        val storeId = call.body<GetUserAnsweredReviewsRequest>().storeId
        call.answer(GetUserAnsweredReviewsResponse(backend.locked {
            storeOf(session.userId, storeId)
            reviews.storeReviews.values.filter { it.storeId == storeId }.mapNotNull { it.userId }.distinct().mapNotNull { users[it] }
        }))
    }
    post("/reviews/stores") {
        val session = call.session(backend)
        val filters = call.body<GetStoresStoreReviewsRequest>().filters
        call.answer(backend.locked { storeStoreReviews(session.userId, filters) })
    }
    post("/stores/reviews") {
        val session = call.session(backend)
        val p = call.body<GetReviewsStoreManagerRequest>().params
        call.answer(backend.locked {
            storeOf(session.userId, p.storeId)
            reviews.storeReviewsOf(listOf(p.storeId)).filter { sr ->
                val review = sr.review ?: return@filter false
                (p.types == null || review.type in p.types!!) && (p.ratings == null || review.rating in p.ratings!!) &&
                    (p.since == null || review.reviewExternalDate >= p.since!!) && (p.until == null || review.reviewExternalDate <= p.until!!)
            }.sortedByDescending { it.review?.reviewExternalDate }.drop(p.offset).take(p.limit)
        })
    }
    post("/stores/reviews/info") {
        val session = call.session(backend)
        val storeId = call.body<GetAnyReviewStoreInfoRequest>().storeId
        call.answer(backend.locked {
            storeOf(session.userId, storeId)
            val social = reviews.socialConfigs[storeId] ?: notFound("social media config of store $storeId")
            ReviewStoreInfo(social.pageId?.let { reviews.pages[it] } ?: notFound("page"), reviews.storeConfigs[storeId] ?: notFound("review config"), social)
        })
    }
    put("/stores/reviews/config") {
        val session = call.session(backend)
        val config = call.body<UpdateReviewConfigStoreRequest>().config
        backend.locked { storeOf(session.userId, config.storeId); reviews.storeConfigs[config.storeId] = config }
        call.done()
    }

    // The customer's review page from a review request (no sign-in): an internal review of the store.
    get("/reviews/leave/{recipientId}") {
        val recipient = backend.locked { reviews.recipients[call.parameters["recipientId"]] } ?: notFound("review request")
        call.respondText(
            """<html><body><form method="post"><p>How was your visit, ${recipient.firstName.orEmpty().escapeHtml()}?</p>
              |Stars (1-5) <input name="rate" value="5"><br>Comment <input name="feedback"><br><button>Send</button></form></body></html>""".trimMargin(),
            ContentType.Text.Html,
        )
    }
    post("/reviews/leave/{recipientId}") {
        val form = call.receiveParameters()
        backend.leaveInternalReview(LeaveInternalSubmitRequest(form["rate"]?.toIntOrNull() ?: 0, call.parameters["recipientId"]!!, form["feedback"]))
        call.respondText("<html><body><p>Thank you for your review.</p></body></html>", ContentType.Text.Html)
    }

    // Test set-up and tries only: reviews published on a page.
    post("/control/reviews") {
        val r = call.body<PageReviews>()
        val ids = backend.locked {
            if (r.pageId !in reviews.pages) notFound("page ${r.pageId}")
            val added = r.reviews.map { it.copy(id = it.id.ifBlank { newToken("rev-") }, pageId = r.pageId) }
            added.forEach { reviews.reviews[it.id] = it }
            reviews.socialConfigs.filterValues { it.pageId == r.pageId }.keys.forEach { syncStoreReviews(it) }
            added.map { it.id }
        }
        call.answer(ids)
    }
}

private fun Backend.leaveInternalReview(r: LeaveInternalSubmitRequest) = locked {
    val recipient = reviews.recipients[r.recipientId] ?: notFound("review request")
    if (recipient.reviewId != null) refuse(HttpStatusCode.Conflict, "review already left")
    if (r.rate !in 1..5) refuse(HttpStatusCode.BadRequest, "stars 1 to 5")
    val review = ReviewReview(
        newToken("rev-"), null, ReviewReviewTypes.INTERNAL, listOfNotNull(recipient.firstName, recipient.lastName).joinToString(" "),
        comment = r.feedback, rating = r.rate, reviewExternalDate = Clock.System.now(),
    )
    reviews.reviews[review.id] = review
    reviews.recipients[recipient.id!!] = recipient.copy(reviewId = review.id, updateTime = Clock.System.now())
    reviews.storeReviews["${recipient.storeId}/${review.id}"] = ReviewStoreReview(
        "${recipient.storeId}/${review.id}", recipient.storeId, review.id, ReviewReviewStatus.REQUIRE_ATTENTION, updateTime = Clock.System.now(),
    )
}
