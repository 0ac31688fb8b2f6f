// Stand-in for the program's backend: TicketClient (tickets, contacts, activity feed, check-ins, items) and FilterClient.
package com.adcentral.server

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInCreation
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckInTicketHashtag
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.CheckinTicketStatus
import com.adcentral.client.model.checkin.TableFilter
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.checkin.TicketsAnalytics
import com.adcentral.client.model.checkin.TicketsAnalyticsDevice
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.QueryResponse
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestRating
import com.adcentral.client.model.device.DeviceTypes
import io.ktor.http.HttpStatusCode
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import java.util.UUID

// ---- look-ups shared by the ticket, payment, device and inventory routes ----

fun Backend.ticketOf(userId: String, id: Int): CheckInTicket =
    (ticketData.tickets[id] ?: notFound("ticket $id")).also { storeOf(userId, it.storeId) }

fun Backend.checkInOf(userId: String, id: Int): CheckIn =
    (ticketData.checkins[id] ?: notFound("check-in $id")).also { storeOf(userId, it.storeId) }

/** The ticket's customer as the customer routes keep it now. */
fun Backend.customerOf(ticket: CheckInTicket): Customer? =
    customersData.customers[ticket.customerId]?.takeIf { it.storeId == ticket.storeId } ?: ticket.customer?.takeIf { it.id == ticket.customerId }

fun Backend.fullCheckIn(checkIn: CheckIn): CheckIn =
    checkIn.copy(tests = ticketData.tests.values.filter { it.checkInId == checkIn.id }.sortedBy { it.createdOn })

/** A ticket with what hangs off it: customer, contact, check-ins (with their tests) and its total. */
fun Backend.fullTicket(ticket: CheckInTicket): CheckInTicket = ticket.copy(
    total = ticketData.totals(ticket.id).total,
    customer = customerOf(ticket),
    contact = ticketData.contacts.values.lastOrNull { it.ticketId == ticket.id },
    checkins = ticketData.checkins.values.filter { it.ticketId == ticket.id }.map { fullCheckIn(it) },
)

/** Everything a ticket search may match: number, customer, contact, devices, problems, tags. */
private fun Backend.searchText(ticket: CheckInTicket): String = fullTicket(ticket).let { t ->
    listOfNotNull(t.id.toString(), t.uuid, t.customer?.name, t.customer?.phoneNumber, t.customer?.email, t.contact?.name, t.contact?.phoneNumber)
        .plus(t.checkins.flatMap { checkInText(it) }).joinToString(" ")
}

private fun checkInText(c: CheckIn): List<String> = listOfNotNull(c.uuid, c.tag, c.checkInForm?.mainProblem, c.checkInForm?.moreDetailsIssue, c.checkInForm?.color) +
    c.tests.flatMap { listOfNotNull(it.deviceBrand, it.deviceModel, it.deviceId, it.deviceDetail?.name) }

private fun <T> List<T>.page(offset: Int, limit: Int): List<T> = drop(offset.coerceAtLeast(0)).take(limit.coerceAtLeast(0))

private val hashtagPattern = Regex("#[\\p{L}\\p{N}_-]+")

fun TicketActivityFeed.withId(id: Int): TicketActivityFeed = when (this) {
    is TicketActivityFeed.Comment -> copy(id = id)
    is TicketActivityFeed.Photo -> copy(id = id)
    is TicketActivityFeed.Status -> copy(id = id)
    is TicketActivityFeed.Customer -> copy(id = id)
    is TicketActivityFeed.Contact -> copy(id = id)
    is TicketActivityFeed.LinkShared -> copy(id = id)
    is TicketActivityFeed.PaymentFailed -> copy(id = id)
    is TicketActivityFeed.SerialNumber -> copy(id = id)
}

private fun TicketActivityFeed.text(): String = when (this) {
    is TicketActivityFeed.Comment -> message
    is TicketActivityFeed.Photo -> message
    is TicketActivityFeed.Status -> "${message.orEmpty()} $previousText $newText"
    is TicketActivityFeed.Customer -> swappedCustomerName
    is TicketActivityFeed.Contact -> contactName
    is TicketActivityFeed.LinkShared -> "${email.orEmpty()} ${phoneNumber.orEmpty()}"
    is TicketActivityFeed.PaymentFailed -> paymentIntentId
    is TicketActivityFeed.SerialNumber -> "${deviceImeiNumberOld.orEmpty()} $deviceImeiNumberEnd"
}

/** A photo entry lists the files linked to it. */
private fun Backend.fullFeed(feed: TicketActivityFeed): TicketActivityFeed = when (feed) {
    is TicketActivityFeed.Photo -> ticketData.files.values.map { it.file }.filter { it.activityFeedId == feed.id }
        .takeIf { it.isNotEmpty() }?.let { feed.copy(photos = it, photoQty = it.size) } ?: feed
    else -> feed
}

/** Saves a test for [checkInId] under a new or its own id. */
fun Backend.storeTest(test: DeviceTest, storeId: Int, checkInId: Int): DeviceTest {
    val id = test.id.takeIf { it != 0 && it in ticketData.tests } ?: nextId()
    val created = ticketData.tests[id]?.createdOn ?: Clock.System.now()
    val stored = when (test) {
        is DeviceTest.Android -> test.copy(id = id, storeId = storeId, checkInId = checkInId, createdOn = created)
        is DeviceTest.IOS -> test.copy(id = id, storeId = storeId, checkInId = checkInId, createdOn = created)
        is DeviceTest.Manual -> test.copy(id = id, storeId = storeId, checkInId = checkInId, createdOn = created)
    }
    ticketData.tests[id] = stored
    return stored
}

fun ApiRegistry.ticketClients() {
    deviceClients()
    inventoryClients()
    paymentClients()

    client("TicketClient") {
        // ---- tickets ----
        method<CheckInTicket?>("createTicket") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val ticket = CheckInTicket(
                id = backend.nextId(), uuid = UUID.randomUUID().toString().substring(0, 8).uppercase(), storeId = storeId,
                taxes = arg<Double?>("taxes"), createdOn = Clock.System.now(), updatedAt = Clock.System.now(),
            )
            backend.ticketData.tickets[ticket.id] = ticket
            ticket
        }
        method<CheckInTicket>("getTicket") { backend.fullTicket(backend.ticketOf(userId, arg("id"))) }
        method<CheckInTicket>("getTicketByUuid") {
            val uuid = arg<String>("uuid")
            val ticket = backend.ticketData.tickets.values.firstOrNull { it.uuid.equals(uuid, ignoreCase = true) } ?: notFound("ticket $uuid")
            backend.fullTicket(backend.ticketOf(userId, ticket.id))
        }
        // Saves what the ticket screen edits: customer, taxes, discount; the rest is the backend's.
        method<Int>("updateCheckinTicket") {
            val edited = arg<CheckInTicket>("checkInTicket")
            val old = backend.ticketOf(userId, edited.id)
            backend.ticketData.tickets[old.id] = old.copy(
                customerId = edited.customerId, customer = edited.customer?.takeIf { it.id == edited.customerId } ?: old.customer,
                taxes = edited.taxes, discountAmount = edited.discountAmount, discountType = edited.discountType, updatedAt = Clock.System.now(),
            )
            old.id
        }
        method<CheckInTicket?>("updateCheckinTicketDiscount") {
            val old = backend.ticketOf(userId, arg("id"))
            val type = arg<CheckinDiscountTypes>("discountType")
            val discount = arg<Double?>("discount")?.takeIf { type != CheckinDiscountTypes.NONE }
            if (discount != null && (discount < 0 || type == CheckinDiscountTypes.PERCENT && discount > 100)) {
                refuse(HttpStatusCode.BadRequest, "discount out of range")
            }
            old.copy(discountAmount = discount, discountType = type, updatedAt = Clock.System.now())
                .also { backend.ticketData.tickets[it.id] = it }.let { backend.fullTicket(it) }
        }
        method<Unit>("updateCheckinTicketPaymentStatus") {
            val old = backend.ticketOf(userId, arg("id"))
            val status = arg<CheckinPaymentStatus>("status")
            if (status != CheckinPaymentStatus.ORDER) backend.ticketData.invoicedAt.putIfAbsent(old.id, Clock.System.now())
            backend.ticketData.tickets[old.id] = old.copy(paymentStatus = status, updatedAt = Clock.System.now())
        }
        method<Unit>("updateTicketsStatus") {
            val status = arg<CheckinTicketStatus>("status")
            arg<List<Int>>("ids").map { backend.ticketOf(userId, it) }.forEach {
                backend.ticketData.tickets[it.id] = it.copy(status = status, updatedAt = Clock.System.now())
            }
        }
        method<Boolean>("convertTicketOrderToInvoice") {
            val ticket = backend.ticketOf(userId, arg("ticketId"))
            if (ticket.storeId != arg<Int>("storeId")) forbidden("ticket ${ticket.id}")
            if (ticket.paymentStatus != CheckinPaymentStatus.ORDER) return@method false
            backend.ticketData.invoicedAt[ticket.id] = Clock.System.now()
            backend.ticketData.tickets[ticket.id] = ticket.copy(paymentStatus = CheckinPaymentStatus.INVOICE, updatedAt = Clock.System.now())
            true
        }
        // Back to an order only while nothing has been paid on the invoice.
        method<Boolean>("convertTicketInvoiceToOrder") {
            val ticket = backend.ticketOf(userId, arg("ticketId"))
            if (ticket.paymentStatus != CheckinPaymentStatus.INVOICE || backend.ticketData.transactions.any { it.ticketId == ticket.id }) {
                return@method false
            }
            backend.ticketData.invoicedAt.remove(ticket.id)
            backend.ticketData.tickets[ticket.id] = ticket.copy(paymentStatus = CheckinPaymentStatus.ORDER, updatedAt = Clock.System.now())
            true
        }
        method<Boolean>("cancelTicketInvoice") {
            val ticket = backend.ticketOf(userId, arg("ticketId"))
            if (ticket.paymentStatus == CheckinPaymentStatus.ORDER || backend.ticketData.totals(ticket.id).paid > 0) return@method false
            backend.ticketData.tickets[ticket.id] = ticket.copy(paymentStatus = CheckinPaymentStatus.CANCELED, updatedAt = Clock.System.now())
            true
        }
        method<QueryResponse<CheckInTicket>>("getTicketsDashboard") {
            val statuses = arg<List<Int>>("statuses")
            val paymentStatuses = arg<List<String>>("paymentStatuses")
            ticketList(arg("storeId"), CheckinTicketStatus.OPEN, arg("searchQuery"), statuses, arg("since"), arg("until"), arg("first"), arg("offset")) {
                paymentStatuses.isEmpty() || it.paymentStatus.name in paymentStatuses
            }
        }
        method<QueryResponse<CheckInTicket>>("getTicketsArchived") {
            ticketList(arg("storeId"), CheckinTicketStatus.ARCHIVED, arg("search"), arg("statuses"), arg("since"), arg("until"), arg("first"), arg("offset")) { true }
        }
        method<TicketsAnalytics>("getTicketsAnalytics") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val since = arg<Instant>("since")
            val until = arg<Instant>("until")
            val tickets = backend.ticketData.tickets.values.filter { it.storeId == storeId && (it.createdOn ?: since) in since..until }.map { it.id }.toSet()
            val devices = backend.ticketData.checkins.values.filter { it.ticketId in tickets }.groupingBy { it.deviceType }.eachCount()
            TicketsAnalytics(storeId, tickets.size, devices.map { (type, count) -> TicketsAnalyticsDevice(type, count) })
        }

        // ---- contacts, hashtags and the activity feed ----
        method<TicketContact?>("createOrUpdateContact") {
            val contact = arg<TicketContact>("contact")
            val ticket = backend.ticketOf(userId, contact.ticketId)
            val contacts = backend.ticketData.contacts
            // One contact per ticket: a new one replaces the old.
            val id = contact.id.takeIf { it in contacts } ?: contacts.values.firstOrNull { it.ticketId == ticket.id }?.id ?: backend.nextId()
            contact.copy(id = id, storeId = ticket.storeId).also { contacts[id] = it }
        }
        // Callers pass the contact's id or its ticket's id (ids are unique across records).
        method<Unit>("deleteCheckInTicketContact") {
            val id = arg<Int>("id")
            val doomed = backend.ticketData.contacts.values.filter { it.id == id || it.ticketId == id }
            doomed.forEach { backend.ticketOf(userId, it.ticketId); backend.ticketData.contacts.remove(it.id) }
        }
        method<CheckInTicketHashtag>("createTicketHashtag") {
            val ticket = backend.ticketOf(userId, arg("ticketId"))
            CheckInTicketHashtag(backend.nextId(), ticket.id, ticket.storeId, arg("hashtag")).also { backend.ticketData.hashtags += it }
        }
        method<List<CheckInTicketHashtag>>("getTicketHashtags") {
            val ticket = backend.ticketOf(userId, arg("ticketId"))
            backend.ticketData.hashtags.filter { it.ticketId == ticket.id }.page(arg("offset"), arg("limit"))
        }
        method<Int>("getTotalHashtags") {
            val ticket = backend.ticketOf(userId, arg("ticketId"))
            backend.ticketData.hashtags.count { it.ticketId == ticket.id }
        }
        // Hashtags written in a comment are kept as the ticket's hashtags, each once (in any case).
        method<Int>("createTicketActivityFeed") {
            val feed = arg<TicketActivityFeed>("activityFeed")
            val ticket = backend.ticketOf(userId, feed.ticketId)
            val stored = feed.withId(backend.nextId())
            backend.ticketData.feeds[stored.id] = stored
            if (stored is TicketActivityFeed.Comment) hashtagPattern.findAll(stored.message).forEach {
                if (backend.ticketData.hashtags.none { h -> h.ticketId == ticket.id && h.hashtag.equals(it.value, ignoreCase = true) })
                    backend.ticketData.hashtags += CheckInTicketHashtag(backend.nextId(), ticket.id, ticket.storeId, it.value)
            }
            stored.id
        }
        method<TicketActivityFeed?>("updateTicketActivityFeed") {
            val feed = arg<TicketActivityFeed>("activityFeed")
            val old = backend.ticketData.feeds[feed.id] ?: notFound("activity ${feed.id}")
            backend.ticketOf(userId, old.ticketId)
            if (feed.ticketId != old.ticketId) forbidden("activity ${feed.id}")
            backend.ticketData.feeds[feed.id] = feed
            backend.fullFeed(feed)
        }
        method<List<TicketActivityFeed>>("getTicketActivityFeeds") {
            val ticket = backend.ticketOf(userId, arg("ticketId"))
            val query = arg<String>("query").trim()
            backend.ticketData.feeds.values.filter { it.ticketId == ticket.id && (query.isEmpty() || it.text().contains(query, ignoreCase = true)) }
                .sortedByDescending { it.createdOn }.page(arg("offset"), arg("limit")).map { backend.fullFeed(it) }
        }
        method<CheckInFile?>("updateActivityFeedFile") {
            val stored = backend.ticketData.files[arg<Int>("checkinFileId")] ?: return@method null
            val feed = backend.ticketData.feeds[arg<Int>("activityFeedId")] ?: notFound("activity")
            backend.ticketOf(userId, feed.ticketId)
            backend.storeOf(userId, stored.file.storeId)
            stored.file = stored.file.copy(activityFeedId = feed.id, ticketId = feed.ticketId)
            stored.file
        }
        method<Unit>("deleteTicketPhotoFile") {
            val stored = backend.ticketData.files[arg<Int>("fileId")] ?: notFound("file")
            backend.storeOf(userId, stored.file.storeId)
            backend.ticketData.files.remove(stored.file.id)
        }

        // ---- check-ins ----
        method<CheckIn?>("getCheckIn") { backend.ticketData.checkins[arg<Int>("id")]?.let { backend.fullCheckIn(backend.checkInOf(userId, it.id)) } }
        method<List<CheckIn>>("getCheckInsByTicketId") { checkInsOf(arg("ticketId")) }
        method<List<CheckIn>>("getTicketCheckins") { checkInsOf(arg("ticketId")).page(arg("offset"), arg("limit")) }
        method<List<CheckIn>>("searchAllCheckinsByTicket") {
            val query = arg<String>("query").trim()
            checkInsOf(arg("ticketId")).filter { c -> query.isEmpty() || checkInText(c).any { it.contains(query, ignoreCase = true) } }
                .page(arg("offset"), arg("limit"))
        }
        // Saves a check-in (new ones get an id, their store's first status if none) and the test run on it.
        method<CheckInCreation>("createOrUpdateCheckInTest") {
            val sent = arg<CheckIn>("checkIn")
            val ticket = backend.ticketOf(userId, sent.ticketId)
            val old = backend.ticketData.checkins[sent.id]?.also { if (it.ticketId != ticket.id) forbidden("check-in ${sent.id}") }
            val statusId = sent.statusId.takeIf { id -> backend.statusesOf(ticket.storeId).any { it.id == id } }
                ?: old?.statusId ?: backend.statusesOf(ticket.storeId).first().id
            val id = old?.id ?: backend.nextId()
            val checkIn = sent.copy(
                id = id, uuid = sent.uuid.ifBlank { old?.uuid ?: UUID.randomUUID().toString().substring(0, 8) }, storeId = ticket.storeId,
                statusId = statusId, checkInForm = sent.checkInForm?.copy(id = sent.checkInForm!!.id.takeIf { it != 0 } ?: id, storeId = ticket.storeId),
                tests = emptyList(), createdOn = old?.createdOn ?: Clock.System.now(),
            )
            backend.ticketData.checkins[id] = checkIn
            val test = backend.storeTest(arg("deviceTest"), ticket.storeId, id)
            CheckInCreation(true, id, test.id)
        }
        method<Unit>("createOrUpdateDeviceTestRating") {
            val test = backend.ticketData.tests[arg<Int>("deviceTestId")] ?: notFound("device test")
            backend.storeOf(userId, test.storeId)
            val rate = DeviceTestRating(backend.nextId(), test.id, arg<Boolean>("isGood"), arg<String>("comment"), isSaved = true)
            backend.ticketData.tests[test.id] = when (test) {
                is DeviceTest.Android -> test.copy(rate = rate)
                is DeviceTest.IOS -> test.copy(rate = rate)
                is DeviceTest.Manual -> test.copy(comments = rate.comments)
            }
        }
        method<Unit>("createCheckinNotificationDate") {
            val checkIn = backend.checkInOf(userId, arg("checkinId"))
            backend.ticketData.notificationDates[checkIn.id] = backend.now()
        }
        method<CheckInForm?>("updateCheckinLocation") {
            val checkIn = backend.checkInOf(userId, arg("checkInId"))
            val form = (checkIn.checkInForm ?: CheckInForm(id = checkIn.id, storeId = checkIn.storeId, deviceType = checkIn.deviceType))
                .copy(location = arg<String>("location"))
            backend.ticketData.checkins[checkIn.id] = checkIn.copy(checkInForm = form)
            form
        }
        method<Unit>("updateCheckinStatus") {
            val checkIn = backend.checkInOf(userId, arg("checkInId"))
            val statusId = arg<Int>("statusId")
            if (backend.statusesOf(checkIn.storeId).none { it.id == statusId }) notFound("status $statusId")
            backend.ticketData.checkins[checkIn.id] = checkIn.copy(statusId = statusId)
        }
        method<Int>("updateCheckinTag") {
            val checkIn = backend.checkInOf(userId, arg<CheckIn>("checkIn").id)
            backend.ticketData.checkins[checkIn.id] = checkIn.copy(tag = arg<String>("newTag").ifBlank { null })
            checkIn.id
        }
        method<List<DeviceBrand>>("getBrandsByDeviceType") { backend.ticketData.catalog.brandsOf(arg<DeviceTypes>("deviceType")) }

        // ---- items on a ticket ----
        // A line for an inventory item already on the ticket adds to its quantity.
        method<Int?>("createOrUpdateTicketInventoryItem") {
            val item = arg<TicketInventoryItem>("item")
            val ticket = backend.ticketOf(userId, item.ticketId)
            val lines = backend.ticketData.lines
            if (item.quantity <= 0) refuse(HttpStatusCode.BadRequest, "quantity must be positive")
            val same = lines.values.firstOrNull { item.id == 0 && item.itemId != null && it.ticketId == ticket.id && it.itemId == item.itemId && it.checkinId == item.checkinId }
            val saved = when {
                same != null -> same.copy(quantity = same.quantity + item.quantity)
                item.id in lines -> item.copy(storeId = ticket.storeId).also { if (lines.getValue(item.id).ticketId != ticket.id) forbidden("item") }
                else -> item.copy(id = backend.nextId(), storeId = ticket.storeId)
            }
            lines[saved.id] = saved
            saved.id
        }
        method<Unit>("removeTicketInventoryItem") {
            val line = backend.ticketData.lines[arg<Int>("ticketInventoryItemId")] ?: notFound("ticket item")
            backend.ticketOf(userId, line.ticketId)
            val left = line.quantity - arg<Int>("quantity")
            // The removed units go back on the shelf of the inventory item they came from.
            line.itemId?.let { backend.ticketData.inventory[it] }?.takeIf { it.item.trackInventory }
                ?.let { it.item = it.item.copy(onShelf = it.item.onShelf + line.quantity - maxOf(left, 0)) }
            if (left > 0) backend.ticketData.lines[line.id] = line.copy(quantity = left) else backend.ticketData.lines.remove(line.id)
        }
        method<List<TicketInventoryItem>>("getInventoryItemsByTicket") { linesOf(arg("ticketId")) { true } }
        method<List<TicketInventoryItem>>("getTicketRepairs") { linesOf(arg("ticketId")) { it.checkinId != null } }
        method<List<TicketInventoryItem>>("getCheckinRepairs") {
            val checkIn = backend.checkInOf(userId, arg("checkinId"))
            backend.ticketData.lines.values.filter { it.checkinId == checkIn.id }.page(arg("offset"), arg("limit"))
        }
        method<List<TicketTransactionItem>>("getTransactionItemsByTicket") {
            val ticket = backend.ticketOf(userId, arg("ticketId"))
            backend.ticketData.transactions.filter { it.ticketId == ticket.id }.sortedByDescending { it.createdOn }.page(arg("offset"), arg("limit"))
        }
    }

    client("FilterClient") {
        // One saved filter per store, feature, type and table (archived or not): saving again replaces it.
        method<TableFilter>("createTableFilter") {
            val filter = arg<TableFilter>("filter")
            backend.storeOf(userId, filter.storeId)
            val filters = backend.ticketData.filters
            val id = filters.values.firstOrNull {
                it.storeId == filter.storeId && it.feature == filter.feature && it.type == filter.type && it.archived == filter.archived
            }?.id ?: backend.nextId()
            filter.copy(id = id).also { filters[id] = it }
        }
        method<List<TableFilter>>("getCheckinTableFiltersByFeature") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val feature = arg<CheckinFeatureTypes>("feature")
            val archived = arg<Boolean?>("archived") ?: false
            backend.ticketData.filters.values.filter { it.storeId == storeId && it.feature == feature && it.archived == archived }
        }
    }
}

private fun ApiCall.checkInsOf(ticketId: Int): List<CheckIn> {
    val ticket = backend.ticketOf(userId, ticketId)
    return backend.ticketData.checkins.values.filter { it.ticketId == ticket.id }.map { backend.fullCheckIn(it) }
}

private fun ApiCall.linesOf(ticketId: Int, keep: (TicketInventoryItem) -> Boolean): List<TicketInventoryItem> {
    val ticket = backend.ticketOf(userId, ticketId)
    return backend.ticketData.lines.values.filter { it.ticketId == ticket.id && keep(it) }.page(arg("offset"), arg("limit"))
}

/** A store's tickets in [state] created in [since]..[until], newest first, matching the search and the check-in [statuses] (empty: any). */
private fun ApiCall.ticketList(
    storeId: Int, state: CheckinTicketStatus, search: String, statuses: List<Int>, since: Instant, until: Instant, first: Int, offset: Int,
    keep: (CheckInTicket) -> Boolean,
): QueryResponse<CheckInTicket> {
    backend.storeOf(userId, storeId)
    val data = backend.ticketData
    val rows = data.tickets.values.filter { ticket ->
        val statusIds = data.checkins.values.filter { it.ticketId == ticket.id }.map { it.statusId }
        ticket.storeId == storeId && ticket.status == state && (ticket.createdOn ?: since) in since..until && keep(ticket) &&
            (statuses.isEmpty() || statusIds.isEmpty() || statusIds.any { it in statuses }) &&
            (search.isBlank() || backend.searchText(ticket).contains(search.trim(), ignoreCase = true))
    }.sortedByDescending { it.createdOn }
    return QueryResponse(rows.page(offset, first).map { backend.fullTicket(it) }, rows.size)
}
