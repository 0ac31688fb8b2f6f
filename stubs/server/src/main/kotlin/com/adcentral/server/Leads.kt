// Stand-in for the program's backend: leads (lists, detail, notifications, nearest stores, appointments).
package com.adcentral.server

import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.leads.LeadStatuses
import com.ralrovio.checkin.server.model.leads.FindNearestStoresRequest
import com.ralrovio.checkin.server.model.leads.FindNearestStoresResponse
import com.ralrovio.checkin.server.model.leads.GetLeadResponse
import com.ralrovio.checkin.server.model.leads.GetLeadStoresRequest
import com.ralrovio.checkin.server.model.leads.GetLeadsManagerRequest
import com.ralrovio.checkin.server.model.leads.GetLeadsRequest
import com.ralrovio.checkin.server.model.leads.GetLeadsResponse
import com.ralrovio.checkin.server.model.leads.GetLeadsStoresResponse
import com.ralrovio.checkin.server.model.leads.LeadCustomerNotificationRequest
import com.ralrovio.checkin.server.model.leads.LeadStoreNotificationRequest
import com.ralrovio.checkin.server.model.leads.NearestStore
import com.ralrovio.checkin.server.model.organization.Meridian
import com.ralrovio.checkin.server.model.push.StorePushMessage
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** What a customer sends from a store's lead page: the repair store, who they are, the device, and the appointment asked for. */
@Serializable
data class LeadForm(
    val repairStoreId: Int = 0,
    val storeId: Int? = null,
    val customerName: String = "",
    val phoneCode: String = "",
    val phoneNumber: String = "",
    val email: String? = null,
    val deviceBrand: String = "",
    val deviceModel: String = "",
    val deviceIssues: String = "",
    val appointmentDate: String? = null,
    val appointmentTime: String? = null,
)

@Serializable
data class AppointmentRequest(val storeId: Int = 0, val date: String = "")

@Serializable
data class AppointmentSlot(val time: String, val disabled: Boolean)

class LeadRecord(val id: Int, val form: LeadForm, val created: Instant) {
    /** A lead lapses when its appointment day has passed. */
    fun status(today: LocalDate): LeadStatuses =
        if (form.appointmentDate?.let { runCatching { LocalDate.parse(it) < today }.getOrNull() } == true) LeadStatuses.EXPIRED else LeadStatuses.CREATED
}

class LeadsData {
    val leads = LinkedHashMap<Int, LeadRecord>()
}

private fun Backend.lead(record: LeadRecord): Lead {
    val form = record.form
    return Lead(
        id = record.id,
        brand = DeviceBrand(name = form.deviceBrand),
        customer = Customer(
            storeId = form.repairStoreId, name = form.customerName, phoneCode = form.phoneCode, phoneNumber = form.phoneNumber,
            email = form.email, countryCode = storeState(form.repairStoreId).store.country?.code.orEmpty(),
        ),
        repairStore = storeState(form.repairStoreId).store,
    )
}

/** Leads whose store is in [stores], matching the search, statuses and period; newest first, one page. */
private fun Backend.leadsPage(
    storeOf: (LeadForm) -> Int?, stores: Collection<Int>, search: String, statuses: List<LeadStatuses>,
    from: Instant, to: Instant, first: Int, offset: Int,
): List<Lead> {
    val today = Clock.System.now().toLocalDateTime(TimeZone.UTC).date
    return moduleData.leads.leads.values.filter { record ->
        val f = record.form
        storeOf(f) in stores && record.created in from..to && (statuses.isEmpty() || record.status(today) in statuses) &&
            (search.isBlank() || listOfNotNull(f.customerName, f.phoneNumber, f.email, f.deviceBrand, f.deviceModel, f.deviceIssues)
                .any { it.contains(search.trim(), ignoreCase = true) })
    }.sortedByDescending { it.created }.drop(offset.coerceAtLeast(0)).take(first.coerceAtLeast(0)).map { lead(it) }
}

private fun hour24(hour: Int?, minutes: Int?, meridian: Meridian): Int? =
    hour?.let { (it % 12 + if (meridian == Meridian.PM) 12 else 0) * 60 + (minutes ?: 0) }

/** Half-hour slots within the store's hours on [date]; a slot already booked, or past, is disabled. */
private fun Backend.appointmentSlots(storeId: Int, date: LocalDate): List<AppointmentSlot> {
    val state = storeState(storeId)
    val day = date.dayOfWeek.isoDayNumber % 7 + 1 // 1 = Sunday … 7 = Saturday, as the store hours count
    val hours = state.hours.firstOrNull { it.day == day }?.takeIf { it.isOpen } ?: return emptyList()
    val opens = hour24(hours.opensAtHour, hours.opensAtMinutes, hours.opensAtMeridian) ?: return emptyList()
    val closes = hour24(hours.closesAtHour, hours.closesAtMinutes, hours.closesAtMeridian) ?: return emptyList()
    val now = Clock.System.now().toLocalDateTime(TimeZone.of(state.store.zoneId.ifBlank { "UTC" }))
    val booked = moduleData.leads.leads.values.filter { it.form.repairStoreId == storeId && it.form.appointmentDate == date.toString() }
        .mapNotNull { it.form.appointmentTime }.toSet()
    return (opens until closes step 30).map { minute ->
        val time = LocalTime(minute / 60, minute % 60).toString()
        AppointmentSlot(time, time in booked || date < now.date || (date == now.date && time <= now.time.toString()))
    }
}

private suspend fun ApplicationCall.statusAnswer() =
    answer(buildJsonObject { put("value", HttpStatusCode.OK.value); put("description", HttpStatusCode.OK.description) })

fun Route.leadRoutes(backend: Backend) {
    // The customer's lead page (no sign-in): stores the lead and tells the repair store at once.
    post("/leads/create") {
        val form = call.body<LeadForm>()
        if (form.customerName.isBlank() || (form.phoneNumber.isBlank() && form.email.isNullOrBlank())) {
            refuse(HttpStatusCode.BadRequest, "name and a phone number or e-mail needed")
        }
        val lead = backend.locked {
            val store = storeState(form.repairStoreId).store
            if (!store.active) refuse(HttpStatusCode.BadRequest, "store ${store.id} takes no leads")
            form.storeId?.let(::storeState)
            if (form.appointmentDate != null) {
                val date = runCatching { LocalDate.parse(form.appointmentDate) }.getOrNull() ?: refuse(HttpStatusCode.BadRequest, "bad appointment date")
                if (appointmentSlots(store.id, date).none { it.time == form.appointmentTime && !it.disabled }) {
                    refuse(HttpStatusCode.Conflict, "appointment time not available")
                }
            }
            val record = LeadRecord(nextId(), form, Clock.System.now())
            moduleData.leads.leads[record.id] = record
            push.publish(store.id, StorePushMessage.LeadPushMessage.LeadReceived(record.id))
            lead(record)
        }
        call.answer(GetLeadResponse(lead))
    }
    post("/leads/appointments") {
        val request = call.body<AppointmentRequest>()
        val date = runCatching { LocalDate.parse(request.date) }.getOrNull() ?: refuse(HttpStatusCode.BadRequest, "bad date")
        call.answer(backend.locked { appointmentSlots(request.storeId, date) })
    }

    get("/leads/get/{id}") {
        val session = call.session(backend)
        val lead = backend.locked {
            val record = call.parameters["id"]?.toIntOrNull()?.let { moduleData.leads.leads[it] } ?: notFound("lead")
            if (listOfNotNull(record.form.repairStoreId, record.form.storeId).none { permission(session.userId, it) != null }) forbidden("lead ${record.id}")
            lead(record)
        }
        call.answer(GetLeadResponse(lead))
    }
    // The leads a store sent on (boost store) and the leads a repair store received.
    post("/leads/get") {
        val session = call.session(backend)
        val r = call.body<GetLeadsRequest>()
        call.answer(GetLeadsResponse(backend.locked {
            storeOf(session.userId, r.storeId)
            leadsPage({ it.storeId }, setOf(r.storeId), r.search, r.statuses, r.from, r.to, r.first, r.offset)
        }))
    }
    post("/leads/get/repairStore") {
        val session = call.session(backend)
        val r = call.body<GetLeadsRequest>()
        call.answer(GetLeadsResponse(backend.locked {
            storeOf(session.userId, r.storeId)
            leadsPage({ it.repairStoreId }, setOf(r.storeId), r.search, r.statuses, r.from, r.to, r.first, r.offset)
        }))
    }
    post("/leads/get/manager") {
        val session = call.session(backend)
        val r = call.body<GetLeadsManagerRequest>()
        call.answer(GetLeadsResponse(backend.locked {
            if (organizationOf(session.userId)?.id != r.organizationId) forbidden("organization ${r.organizationId}")
            val own = stores.values.map { it.store }.filter { it.organizationId == r.organizationId }.map { it.id }
            val chosen = if (r.leadStores.isEmpty()) own else r.leadStores.filter { it in own }
            leadsPage({ it.storeId ?: it.repairStoreId }, chosen, r.search, r.statuses, r.from, r.to, r.first, r.offset)
        }))
    }
    post("/leads/get/leadStores") {
        val session = call.session(backend)
        val r = call.body<GetLeadStoresRequest>()
        call.answer(GetLeadsStoresResponse(backend.locked {
            if (organizationOf(session.userId)?.id != r.organizationId) forbidden("organization ${r.organizationId}")
            stores.values.map { it.store }.filter { it.organizationId == r.organizationId && it.name.contains(r.search.trim(), true) }
                .drop(r.offset.coerceAtLeast(0)).take(r.first.coerceAtLeast(0))
        }))
    }
    // Distance by postal code (the stand-in has no map): the same code is 0, else the difference of the codes' numbers.
    post("/leads/findNearestStores") {
        call.session(backend)
        val r = call.body<FindNearestStoresRequest>()
        val zip = Backend.digits(r.zipCode).toLongOrNull()
        call.answer(FindNearestStoresResponse(backend.locked {
            stores.values.map { it.store }.filter { store ->
                store.active && store.country?.let { it.code.equals(r.country, true) || it.name.equals(r.country, true) } == true
            }.map { store: Store ->
                val distance = when {
                    store.postalCode.equals(r.zipCode.trim(), true) -> 0.0
                    else -> Backend.digits(store.postalCode).toLongOrNull()?.let { code -> zip?.let { Math.abs(code - it).toDouble() } } ?: Double.MAX_VALUE
                }
                NearestStore(store, distance)
            }.sortedBy { it.distance }
        }))
    }
    // Sends the customer the lead's details: by SMS when a phone is known, else by e-mail.
    post("/leads/notification/customer") {
        val session = call.session(backend)
        val r = call.body<LeadCustomerNotificationRequest>()
        backend.locked {
            val record = moduleData.leads.leads[r.leadId] ?: notFound("lead ${r.leadId}")
            val store = storeOf(session.userId, record.form.repairStoreId).store
            val f = record.form
            val text = "${store.name} got your request for ${f.deviceBrand} ${f.deviceModel}" +
                (f.appointmentDate?.let { " on $it ${f.appointmentTime.orEmpty()}" } ?: "") + ". ${store.address.orEmpty()} ${store.phoneNumber}"
            if (f.phoneNumber.isNotBlank()) {
                smsSent += SmsRecord(Backend.digits(f.phoneCode), Backend.digits(f.phoneNumber), "", "lead: $text", now(), now())
            } else {
                mail(f.email.orEmpty(), "Your repair request at ${store.name}", text)
            }
        }
        call.statusAnswer()
    }
    post("/leads/notification/store") {
        val session = call.session(backend)
        val r = call.body<LeadStoreNotificationRequest>()
        backend.locked {
            val record = moduleData.leads.leads[r.leadId] ?: notFound("lead ${r.leadId}")
            val store = storeOf(session.userId, r.storeId).store
            mail(store.email, "New lead #${record.id}", "${record.form.customerName}: ${record.form.deviceBrand} ${record.form.deviceModel} ${record.form.deviceIssues}")
            push.publish(store.id, StorePushMessage.LeadPushMessage.LeadReceived(record.id))
        }
        call.statusAnswer()
    }
}
