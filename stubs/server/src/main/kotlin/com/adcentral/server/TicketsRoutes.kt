// Stand-in for the program's backend: the ticket REST routes (check-in statuses and their notifications, ticket files, status pages).
package com.adcentral.server

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.device.CheckInReplaceStatus
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusNotification
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationResponse
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationsResponse
import com.ralrovio.checkin.server.model.device.CheckInStatusResponse
import com.ralrovio.checkin.server.model.device.CheckinNotificationDateRequest
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusRequest
import com.ralrovio.checkin.server.model.device.CreateFileRequest
import com.ralrovio.checkin.server.model.device.CreateFileResponse
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusRequest
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusResponse
import com.ralrovio.checkin.server.model.device.DeviceStatusMode
import com.ralrovio.checkin.server.model.device.FindCheckInStatusesForStoreResponse
import com.ralrovio.checkin.server.model.organization.StatusNotificationType
import com.ralrovio.checkin.server.model.device.UpdateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import io.ktor.http.ContentType
import io.ktor.http.defaultForFilePath
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.util.Base64
import com.ralrovio.checkin.server.model.device.GetFileRequest
import com.ralrovio.checkin.server.model.device.GetFileResponse
import com.ralrovio.checkin.server.model.device.TicketChargeRequest
import com.ralrovio.checkin.server.model.device.TicketReviewGenerateRequest

/** A store's check-in statuses, with the number of check-ins in each; a store starts with five. */
fun Backend.statusesOf(storeId: Int): List<CheckInStatus> {
    val data = ticketData
    if (data.seededStores.add(storeId)) {
        listOf("Checked In" to 0xFF2F80ED, "In Repair" to 0xFFF2994A, "Waiting for Parts" to 0xFFEB5757, "Ready for Pickup" to 0xFF27AE60, "Completed" to 0xFF828282)
            .forEachIndexed { index, (name, color) ->
                val id = nextId()
                data.statuses[id] = CheckInStatus(
                    id, storeId, name, color.toInt(), readOnly = index == 0,
                    mode = if (name == "Completed") DeviceStatusMode.ARCHIVE else DeviceStatusMode.DEFAULT,
                )
            }
    }
    return data.statuses.values.filter { it.storeId == storeId }.map { status ->
        status.copy(
            totalTickets = data.checkins.values.count { it.statusId == status.id },
            hasEnabledNotifications = data.statusNotifications.values.any { it.statusId == status.id && it.enabled },
        )
    }
}

private fun Backend.statusOf(userId: String, id: Int): CheckInStatus =
    (ticketData.statuses[id] ?: notFound("status $id")).also { storeOf(userId, it.storeId) }

/** "Sends" an SMS or e-mail: kept in the notification log (e-mails also with the backend's mails). */
fun Backend.notify(storeId: Int, ticketId: Int?, channel: String, to: String?, subject: String, text: String, reason: String) {
    if (to.isNullOrBlank()) return
    ticketData.sent += SentNotification(storeId, ticketId, channel, to, subject, text, reason, now())
    if (channel == "EMAIL") mail(to, subject, text)
}

/** The number a ticket's messages go to: its customer's, else its contact's. */
fun Backend.phoneOf(ticket: CheckInTicket): String? {
    val customer = customerOf(ticket)?.takeIf { Backend.digits(it.phoneNumber).isNotEmpty() }
    if (customer != null) return "+${Backend.digits(customer.phoneCode)}${Backend.digits(customer.phoneNumber)}"
    return ticketData.contacts.values.lastOrNull { it.ticketId == ticket.id && Backend.digits(it.phoneNumber).isNotEmpty() }
        ?.let { "+${Backend.digits(it.phoneCode)}${Backend.digits(it.phoneNumber)}" }
}

/** Sends the enabled immediate notifications of the check-in's current status to its customer or the store's manager. */
private fun Backend.sendStatusNotifications(checkIn: CheckIn, baseUrl: String) {
    val ticket = ticketData.tickets[checkIn.ticketId] ?: return
    val status = ticketData.statuses[checkIn.statusId] ?: return
    val store = stores[checkIn.storeId]?.store ?: return
    ticketData.statusNotifications.values.filter { it.statusId == status.id && it.enabled }.forEach { notification ->
        val text = notification.text + if (notification.addCheckInUrl) "\n$baseUrl/tickets/${ticket.uuid}/status" else ""
        val reason = "status ${status.name}"
        when (notification.notificationType) {
            StatusNotificationType.CUSTOMER_SMS_IMMEDIATE -> notify(store.id, ticket.id, "SMS", phoneOf(ticket), notification.subject, text, reason)
            StatusNotificationType.CUSTOMER_EMAIL_IMMEDIATE -> notify(store.id, ticket.id, "EMAIL", customerOf(ticket)?.email, notification.subject, text, reason)
            StatusNotificationType.MANAGER_SMS_IMMEDIATE -> notify(store.id, ticket.id, "SMS", store.phoneNumber, notification.subject, text, reason)
            StatusNotificationType.MANAGER_EMAIL_IMMEDIATE -> notify(store.id, ticket.id, "EMAIL", store.email, notification.subject, text, reason)
            else -> Unit // recurrent ones go out on their schedule, counted from the notification date
        }
    }
}

private fun html(title: String, body: String) =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>"

private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

private fun Backend.statusPage(ticket: CheckInTicket, checkIns: List<CheckIn>): String {
    val store = stores[ticket.storeId]?.store
    val rows = checkIns.joinToString("") { checkIn ->
        val device = ticketData.tests.values.lastOrNull { it.checkInId == checkIn.id }?.let { listOfNotNull(it.deviceBrand, it.deviceModel).joinToString(" ") }
        "<li>${escape(device?.ifBlank { null } ?: checkIn.deviceType.name)}: <b>${escape(ticketData.statuses[checkIn.statusId]?.name.orEmpty())}</b></li>"
    }
    return html("Ticket #${escape(ticket.uuid)}", "<p>${escape(store?.name.orEmpty())}</p><ul>$rows</ul>")
}

fun Route.ticketRoutes(backend: Backend) {
    deviceRoutes(backend)
    deviceCheckInRoutes(backend)
    paymentRoutes(backend)

    // ---- check-in statuses ----
    get("/devices/checkins/status/{storeId}") {
        val session = call.session(backend)
        val storeId = call.parameters["storeId"]!!.toIntOrNull() ?: notFound("store")
        call.answer(FindCheckInStatusesForStoreResponse(backend.locked { storeOf(session.userId, storeId); statusesOf(storeId) }))
    }
    post("/devices/checkins/status/create") {
        val session = call.session(backend)
        val request = call.body<CreateCheckInStatusRequest>()
        val status = backend.locked {
            storeOf(session.userId, request.storeId)
            if (statusesOf(request.storeId).any { it.name.equals(request.name.trim(), ignoreCase = true) }) {
                refuse(HttpStatusCode.Conflict, "a status named ${request.name} exists")
            }
            CheckInStatus(nextId(), request.storeId, request.name.trim(), request.color, readOnly = request.readOnly, mode = request.mode)
                .also { ticketData.statuses[it.id] = it }
        }
        call.answer(CheckInStatusResponse(status))
    }
    post("/devices/checkins/status/update") {
        val session = call.session(backend)
        val edited = call.body<CheckInStatus>()
        val status = backend.locked {
            val old = statusOf(session.userId, edited.id)
            val status = edited.copy(storeId = old.storeId, name = if (old.readOnly) old.name else edited.name, readOnly = old.readOnly)
            ticketData.statuses[old.id] = status
            statusesOf(old.storeId).first { it.id == old.id }
        }
        call.answer(CheckInStatusResponse(status))
    }
    // A status still used by check-ins, or a read-only one, stays.
    post("/devices/checkins/status/delete") {
        val session = call.session(backend)
        val id = call.body<DeleteCheckInStatusRequest>().id
        val answer: DeleteCheckInStatusResponse = backend.locked {
            val status = statusOf(session.userId, id)
            if (status.readOnly || ticketData.checkins.values.any { it.statusId == id }) {
                DeleteCheckInStatusResponse.Error(ResponseErrorData(HttpStatusCode.Conflict.value, "status ${status.name} is in use", null, null))
            } else {
                ticketData.statuses.remove(id)
                ticketData.statusNotifications.values.removeIf { it.statusId == id }
                DeleteCheckInStatusResponse.Success(true)
            }
        }
        call.answer(answer)
    }
    get("/devices/checkins/status/allowDeleteCheckInStatus/{statusId}") {
        val session = call.session(backend)
        val id = call.parameters["statusId"]!!.toIntOrNull() ?: notFound("status")
        call.answer(backend.locked { !statusOf(session.userId, id).readOnly && ticketData.checkins.values.none { it.statusId == id } })
    }
    // Moves every check-in of the old status to the new one.
    post("/devices/checkins/status/replaceCheckInStatus") {
        val session = call.session(backend)
        val request = call.body<CheckInReplaceStatus>()
        val replaced = backend.locked {
            val old = statusOf(session.userId, request.oldStatusId)
            val new = statusOf(session.userId, request.newStatusId)
            if (old.storeId != request.storeId || new.storeId != request.storeId) forbidden("status")
            ticketData.checkins.values.filter { it.statusId == old.id }.forEach { ticketData.checkins[it.id] = it.copy(statusId = new.id) }
            true
        }
        call.answer(replaced)
    }

    // ---- status notifications ----
    for (path in listOf("/devices/checkins/status/findStatusNotifications/{statusId}", "/devices/checkins/statusNotifications/{statusId}")) get(path) {
        val session = call.session(backend)
        val id = call.parameters["statusId"]!!.toIntOrNull() ?: notFound("status")
        val enabledOnly = path.contains("statusNotifications/")
        call.answer(
            CheckInStatusNotificationsResponse(
                backend.locked {
                    statusOf(session.userId, id)
                    ticketData.statusNotifications.values.filter { it.statusId == id && (!enabledOnly || it.enabled) }
                },
            ),
        )
    }
    post("/devices/checkins/status/notifications/create") {
        val session = call.session(backend)
        val r = call.body<CreateCheckInStatusNotificationRequest>()
        val notification = backend.locked {
            statusOf(session.userId, r.statusId)
            ticketData.statusNotifications.values.removeIf { it.statusId == r.statusId && it.notificationType == r.notificationType }
            CheckInStatusNotification(nextId(), r.statusId, r.text, r.subject, r.preview, r.enabled, r.notificationType, r.scheduleTime, r.scheduleType, r.addCheckInUrl)
                .also { ticketData.statusNotifications[it.id] = it }
        }
        call.answer(CheckInStatusNotificationResponse(notification))
    }
    post("/devices/checkins/status/notifications/update") {
        val session = call.session(backend)
        val r = call.body<UpdateCheckInStatusNotificationRequest>()
        val notification = backend.locked {
            val old = ticketData.statusNotifications[r.id] ?: notFound("notification ${r.id}")
            statusOf(session.userId, old.statusId)
            old.copy(text = r.text, subject = r.subject, preview = r.preview, enabled = r.enabled, scheduleTime = r.scheduleTime,
                scheduleType = r.scheduleType, addCheckInUrl = r.addCheckInUrl).also { ticketData.statusNotifications[it.id] = it }
        }
        call.answer(CheckInStatusNotificationResponse(notification))
    }
    get("/devices/checkins/notifications/immediate/{checkinId}") {
        val session = call.session(backend)
        val id = call.parameters["checkinId"]!!.toIntOrNull() ?: notFound("check-in")
        backend.locked { sendStatusNotifications(checkInOf(session.userId, id), call.baseUrl) }
        call.done()
    }
    post("/devices/checkins/updateNotificationDate") {
        val session = call.session(backend)
        val request = call.body<CheckinNotificationDateRequest>()
        backend.locked {
            checkInOf(session.userId, request.checkinId)
            if (request.useTodayDate || request.checkinId !in ticketData.notificationDates) ticketData.notificationDates[request.checkinId] = now()
        }
        call.done()
    }
    get("/control/notifications") { call.answer(backend.locked { ticketData.sent.toList() }) }

    // ---- ticket files: sent as Base64 in JSON, fetched back by URL or path ----
    post("/tickets/file/create") {
        val session = call.session(backend)
        val request = call.body<CreateFileRequest>()
        val bytes = runCatching { Base64.getDecoder().decode(request.fileBytesBase64) }.getOrNull()
            ?: refuse(HttpStatusCode.BadRequest, "file content is not Base64")
        val file = backend.locked {
            storeOf(session.userId, request.storeId)
            val feed = request.activityFeedId?.let { ticketData.feeds[it] }
            val id = nextId()
            val name = request.fileName.substringAfterLast('/').ifBlank { "file-$id" }
                .let { if (request.extension.isBlank() || it.endsWith(".${request.extension.trimStart('.')}")) it else "$it.${request.extension.trimStart('.')}" }
            val file = CheckInFile(id, request.storeId, feed?.ticketId ?: 0, feed?.id, name, "${call.baseUrl}/tickets/files/$id/$name")
            ticketData.files[id] = StoredFile(file, bytes)
            file
        }
        call.answer(CreateFileResponse(file))
    }
    post("/tickets/file") {
        val session = call.session(backend)
        val path = call.body<GetFileRequest>().filePath
        val content = backend.locked {
            // The program asks by URL, by the URL's end or by its storage key "desktop/<file name>".
            ticketData.files.values.firstOrNull { it.file.fileUrl == path || it.file.fileUrl.endsWith("/${path.trimStart('/')}") || path == "desktop/${it.file.fileName}" }
                ?.also { storeOf(session.userId, it.file.storeId) }?.let { Base64.getEncoder().encodeToString(it.bytes) }
        }
        call.answer(GetFileResponse(content))
    }
    // The download link of a stored file (no sign-in, as a cloud-storage link).
    get("/tickets/files/{id}/{name}") {
        val stored = backend.locked { ticketData.files[call.parameters["id"]!!.toIntOrNull() ?: -1] } ?: notFound("file")
        call.respondBytes(stored.bytes, ContentType.defaultForFilePath(stored.file.fileName))
    }

    // ---- customer messages about a ticket ----
    post("/tickets/item/notification") {
        val session = call.session(backend)
        val request = call.body<TicketChargeRequest>()
        backend.locked {
            val ticket = ticketOf(session.userId, request.ticketId)
            if (ticket.storeId != request.storeId) forbidden("ticket ${ticket.id}")
            val store = storeState(ticket.storeId).store
            notify(store.id, ticket.id, "SMS", phoneOf(ticket), store.name, "${store.name}: ticket #${ticket.uuid} is ready, amount due ${request.price}.", "charge")
        }
        call.done()
    }
    post("/tickets/reviews-generate") {
        val session = call.session(backend)
        val request = call.body<TicketReviewGenerateRequest>()
        backend.locked { ticketReviewRequest(ticketOf(session.userId, request.ticketId), call.baseUrl) }
        call.done()
    }

    // ---- public status pages (opened in a browser or from a printed QR code) ----
    get("/tickets/{uuid}/status") {
        val page = backend.locked {
            ticketData.tickets.values.firstOrNull { it.uuid.equals(call.parameters["uuid"], ignoreCase = true) }
                ?.let { ticket -> statusPage(ticket, ticketData.checkins.values.filter { it.ticketId == ticket.id }) }
        } ?: notFound("ticket")
        call.respondText(page, ContentType.Text.Html)
    }
    get("/devices/checkins/{checkInId}/status") {
        val page = backend.locked {
            val key = call.parameters["checkInId"].orEmpty()
            ticketData.checkins.values.firstOrNull { it.uuid.equals(key, ignoreCase = true) || it.id.toString() == key }
                ?.let { checkIn -> ticketData.tickets[checkIn.ticketId]?.let { statusPage(it, listOf(checkIn)) } }
        } ?: notFound("check-in")
        call.respondText(page, ContentType.Text.Html)
    }
    get("/tickets/{storeId}/status-preview") {
        val page = backend.locked {
            val storeId = call.parameters["storeId"]!!.toIntOrNull() ?: notFound("store")
            val store = storeState(storeId).store
            html("Ticket #PREVIEW", "<p>${escape(store.name)}</p><ul>" + statusesOf(storeId).joinToString("") { "<li>${escape(it.name)}</li>" } + "</ul>")
        }
        call.respondText(page, ContentType.Text.Html)
    }
}
