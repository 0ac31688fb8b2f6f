package com.ralrovio.checkin.reviews

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.SignedInStore
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckInFormScreenModel
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckinManualTestFormScreenModel
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.model.organization.StoreEntity
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.days
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest

/** A second active store of the signed-in owner's organization, read back as the program reads stores. */
fun SignedInStore.addStore(name: String, zipCode: String = ""): Store = runBlocking {
    val created = deps.organizationRepository.createOrganizationAndStore(
        organization.id, StoreEntity(name = name, email = "${name.replace(" ", "")}@shop.test", zipCode = zipCode, countryName = "United States")
    )
    StandInBackend.control("store/${created.id}", """{"active":true}""")
    deps.organizationRepository.getStores(user.id).first { it.id == created.id }
}

/** A POST as a browser or the web form sends it (no sign-in); answers the body. */
fun post(path: String, body: String, type: String = "application/json"): String {
    val request = HttpRequest.newBuilder(URI(if (path.startsWith("http")) path else "${StandInBackend.server.url}$path"))
        .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body)).build()
    return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
}

/** Everything [flow] emits from now on. */
fun <T> events(flow: Flow<T>): List<T> = CopyOnWriteArrayList<T>().also { list ->
    CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { list += it } }
}

/** Completes the account's sign-in page as the browser would, naming the account and its pages. */
fun connectAccount(url: String, email: String, pages: String): String {
    val code = url.substringAfter("challengeCode=")
    return post(url, "challengeCode=$code&email=$email&pages=${java.net.URLEncoder.encode(pages, "UTF-8")}", "application/x-www-form-urlencoded")
}

/** Reviews published on [pageId] (stars, comment, days ago); answers their ids. */
fun publish(pageId: String, vararg reviews: Triple<Int, String?, Int>): List<String> = Regex("\"([^\"]+)\"").findAll(
    StandInBackend.control("reviews", """{"pageId":"$pageId","reviews":[${reviews.joinToString(",") { (stars, comment, daysAgo) ->
        """{"reviewerName":"Ann Lee","rating":$stars,"reviewExternalDate":"${Clock.System.now() - daysAgo.days}"""" +
            (comment?.let { ""","comment":"$it"}""" } ?: "}")
    }}]}""")
).map { it.groupValues[1] }.toList()

/** Connects the store's account and page (with [reviews] on it) and finishes the AI set-up, through the repository. */
fun SignedInStore.readyForReviews(vararg reviews: Triple<Int, String?, Int>): List<String> = runBlocking {
    val repository = deps.replyCentralRepository
    val url = repository.verifyAndGetUrlAuthCode(SocialMediaAuthChallengeCode(store.id, "code-${System.nanoTime()}"))!!
    connectAccount(url, user.email, store.name)
    val page = repository.getPages(repository.getSocialMediaConfigStore(store.id)!!.accountId!!, offset = 0).single()
    val ids = publish(page.id, *reviews)
    repository.updateSocialMediaPage(store.id, page.id)
    repository.trainStoreReviews(AcTrainingAiRequest.Phase2(emptyList(), store.id))
    ids
}

/** A ticket of a new customer (with an e-mail) and a phone checked in on it through the intake form (skipped) and the manual test form, as the ticket screens chain them. */
fun SignedInStore.checkedInTicket(): Triple<CheckInTicket, CheckIn, Customer> = runBlocking {
    val repository = deps.checkInRepository
    val customer = deps.organizationRepository.createCustomer(Customer(storeId = store.id, name = "Bo Ray", phoneCode = "1", phoneNumber = "5550101", email = "bo${System.nanoTime()}@mail.test"))
    val ticket = repository.createTicket(store.id, store.taxes)!!.also { repository.updateCheckinTicket(it.copy(customerId = customer.id)) }
    val form = TicketsCheckInFormScreenModel(store, organization, ticket, DeviceTypes.SMARTPHONE, DeviceTestTypes.MANUAL, repository)
    val toManual = events(form.eventsFlow).also { form.onSkip() }
    val next = awaitValue({ toManual.filterIsInstance<TicketsCheckInFormScreenModel.Events.OnManualTestForm>() }) { it.isNotEmpty() }.single()
    val manual = TicketsCheckinManualTestFormScreenModel(user, store, next.checkIn, next.ticket, repository, deps.utilRepository)
    val done = events(manual.eventsFlow)
    manual.onFormChange(DeviceTest.Manual(deviceId = "x", deviceBrand = "Apple", deviceModel = "iPhone 13", deviceColor = "Blue", deviceIssues = "Cracked screen"))
    awaitValue({ manual.state.value.allowSaveTest }) { it }
    manual.onFinishForm()
    Triple(ticket, awaitValue({ done.filterIsInstance<TicketsCheckinManualTestFormScreenModel.Events.OnBack>() }) { it.isNotEmpty() }.single().ticket.checkins.single(), customer)
}

/** Moves [checkIn] through [times] other statuses, as the tickets dashboard does. */
fun SignedInStore.changeStatus(checkIn: CheckIn, times: Int = 1) = runBlocking {
    val statuses = (deps.checkInRepository.getCheckInStatuses(store.id) as CheckInStatusesResult.Success).checkInStatuses
    statuses.filter { it.id != checkIn.statusId }.take(times).forEach { deps.checkInRepository.updateCheckinStatus(user.id, store.id, checkIn, it.id) }
}

/** The review-request links mailed to [email]. */
fun reviewLinks(email: String): List<String> = awaitValue({
    Regex("\"to\":\"$email\"[^}]*\"link\":\"([^\"]+)\"").findAll(StandInBackend.control("mails")).map { it.groupValues[1] }.toList()
}) { it.isNotEmpty() }
