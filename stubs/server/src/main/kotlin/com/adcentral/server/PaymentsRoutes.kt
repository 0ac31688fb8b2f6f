// Stand-in for the program's backend: payments and refunds on tickets, Stripe (gated), terminal readers, till counts and financial reports.
package com.adcentral.server

import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.PaymentDetail
import com.adcentral.client.model.checkin.PaymentsSummary
import com.adcentral.client.model.checkin.SalesDetail
import com.adcentral.client.model.checkin.SalesSummary
import com.adcentral.client.model.checkin.TaxSummary
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.core.StoreTillCount
import com.adcentral.client.model.payment.PaymentTerminalReaderAction
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.client.model.payment.PaymentTerminalReaderStripeData
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.adcentral.payments.server.model.CancelActionReaderRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentCheckoutSessionRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentRefundRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentRequest
import com.ralrovio.adcentral.payments.server.model.CreatePaymentResponse
import com.ralrovio.adcentral.payments.server.model.CreateRefundResponse
import com.ralrovio.adcentral.payments.server.model.CreateStripeTerminalRequest
import com.ralrovio.adcentral.payments.server.model.CreateTerminalPaymentRequest
import com.ralrovio.adcentral.payments.server.model.DeleteStripeTerminalReaderRequest
import com.ralrovio.adcentral.payments.server.model.GetBalanceDueResponse
import com.ralrovio.adcentral.payments.server.model.GetReadersByStoreIdRequest
import com.ralrovio.adcentral.payments.server.model.GetStripeTerminalReaderRequest
import com.ralrovio.adcentral.payments.server.model.PaymentAccountLinkResponse
import com.ralrovio.adcentral.payments.server.model.PaymentCheckoutSessionResponse
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStatusRequest
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStatusResponse
import com.ralrovio.adcentral.payments.server.model.PaymentFacilitatorStoreResponse
import com.ralrovio.adcentral.payments.server.model.SendLinkRequest
import com.ralrovio.adcentral.payments.server.model.StripeLinkData
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.adcentral.payments.server.model.UpdateStripeTerminalReaderRequest
import com.ralrovio.checkin.server.model.push.StorePushMessage
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/** Card payments need the store's Stripe account ready; the stand-in never readies it by itself. */
private fun Backend.stripeReadyStore(userId: String, storeId: Int): StoreState =
    storeOf(userId, storeId).also { if (!it.stripeReady) refuse(HttpStatusCode.Conflict, "card payments are not ready: the store's Stripe account is not set up") }

private fun Backend.ticketById(userId: String, id: String): CheckInTicket = ticketOf(userId, id.toIntOrNull() ?: notFound("ticket $id"))

/** Records a payment (positive) or refund (negative) and moves the ticket's payment status along. */
fun Backend.recordTransaction(ticket: CheckInTicket, type: PaymentTypes, amount: Double, note: String?, userId: String?): TicketTransactionItem {
    val data = ticketData
    val transaction = TicketTransactionItem(nextId(), ticket.id, ticket.storeId, type, cents(amount), note, userId, Clock.System.now())
    data.transactions += transaction
    val totals = data.totals(ticket.id)
    val refunded = data.transactions.any { it.ticketId == ticket.id && it.amount < 0 }
    val status = when {
        totals.paid <= 0.0 && refunded -> CheckinPaymentStatus.REFUNDED
        totals.total > 0 && totals.balance <= 0.0 -> CheckinPaymentStatus.PAID
        totals.paid > 0 -> CheckinPaymentStatus.PARTIALLY_PAID
        else -> ticket.paymentStatus
    }
    data.invoicedAt.putIfAbsent(ticket.id, Clock.System.now())
    data.tickets[ticket.id] = data.tickets.getValue(ticket.id).copy(paymentStatus = status, updatedAt = Clock.System.now())
    return transaction
}

private fun Backend.reader(userId: String, id: Int): PaymentTerminalReaderDB =
    (ticketData.readers[id] ?: notFound("reader $id")).also { storeOf(userId, it.storeId) }

private val cardTypes = setOf(PaymentTypes.CARD, PaymentTypes.CARD_REFUND, PaymentTypes.LINK, PaymentTypes.LINK_REFUND)
private val cashTypes = setOf(PaymentTypes.CASH, PaymentTypes.CASH_REFUND)

fun ApiRegistry.paymentClients() {
    client("PaymentClient") {
        // One default reader per store.
        method<Unit>("updateDefaultReader") {
            val storeId = arg<Int>("storeId")
            val reader = backend.reader(userId, arg("readerId"))
            if (reader.storeId != storeId) forbidden("reader ${reader.id}")
            val isDefault = arg<Boolean>("isDefault")
            backend.ticketData.readers.values.filter { it.storeId == storeId }.forEach {
                backend.ticketData.readers[it.id] = it.copy(defaultReader = if (it.id == reader.id) isDefault else it.defaultReader && !isDefault)
            }
        }
    }

    client("StoreClient") {
        method<List<StoreTillCount>>("getStoreExpenses") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            val since = arg<Instant>("since")
            val until = arg<Instant>("until")
            backend.ticketData.tillCounts.filter { it.storeId == storeId && it.created!! in since..until }.sortedByDescending { it.created }
                .drop(arg<Int>("offset").coerceAtLeast(0)).take(arg<Int>("limit").coerceAtLeast(0))
        }
    }

    client("TicketClient") {
        method<Boolean>("createTillCount") {
            val state = backend.storeOf(userId, arg("storeId"))
            val count = StoreTillCount(
                id = backend.nextId(), storeId = state.store.id, cashDrawerId = arg("cashDrawerId"), expensesTypes = arg("tillOption"),
                expectedInTill = arg<Double>("expectedInTill"), countedInTill = arg("countedInTill"), discrepancy = arg<Double>("discrepancy"),
                deposited = arg<Double>("deposited"), remainingInTill = arg<Double>("remainingInTill"), moneyInOut = arg<Double>("moneyInOut"),
                notes = arg<String?>("notes"), userId = arg<String?>("userId") ?: userId,
                userName = backend.users[arg<String?>("userId") ?: userId]?.name, created = Clock.System.now(),
            )
            backend.ticketData.tillCounts += count
            backend.saveStore(state.store.copy(remainingInTill = count.remainingInTill))
            true
        }
        method<SalesSummary>("getSalesSummary") {
            val sales = sales(arg("storeId"), arg("startDate"), arg("endDate"))
            SalesSummary(
                cents(sales.sumOf { it.grossSale }), cents(sales.sumOf { it.orderDiscount }), cents(sales.sumOf { it.netSale }), cents(sales.sumOf { it.tax }),
                cents(sales.sumOf { it.totalSale }), cents(sales.sumOf { it.cost }), cents(sales.sumOf { it.netSale - it.cost }),
            )
        }
        method<List<SalesDetail>>("getSalesDetails") {
            val onlyDiscounts = arg<Boolean>("onlyDiscounts")
            sales(arg("storeId"), arg("startDate"), arg("endDate")).filter { !onlyDiscounts || it.orderDiscount > 0 }
                .drop(arg<Int>("offset").coerceAtLeast(0)).take(arg<Int>("first").coerceAtLeast(0))
        }
        method<List<TaxSummary>>("getTaxSummary") {
            val storeId = arg<Int>("storeId")
            sales(storeId, arg("startDate"), arg("endDate")).groupBy { backend.ticketData.run { taxRate(tickets[it.saleId.toInt()]) } ?: 0.0 }
                .map { (rate, rows) -> TaxSummary(rate, cents(rows.sumOf { it.tax })) }.sortedBy { it.taxes }
                .drop(arg<Int>("offset").coerceAtLeast(0)).take(arg<Int>("first").coerceAtLeast(0))
        }
        method<PaymentsSummary>("getPaymentsSummary") {
            val payments = payments(arg("storeId"), arg("startDate"), arg("endDate"))
            val card = payments.filter { it.type in cardTypes }.sumOf { it.amount }
            val cash = payments.filter { it.type in cashTypes }.sumOf { it.amount }
            val total = payments.sumOf { it.amount }
            PaymentsSummary(cents(card), cents(cash), cents(total - card - cash), cents(total))
        }
        method<List<PaymentDetail>>("getPaymentsDetail") {
            payments(arg("storeId"), arg("startDate"), arg("endDate")).drop(arg<Int>("offset").coerceAtLeast(0)).take(arg<Int>("first").coerceAtLeast(0))
                .map { PaymentDetail(it.id.toString(), backend.ticketData.tickets[it.ticketId]?.uuid.orEmpty(), it.createdOn, it.type, it.note.orEmpty(), it.amount) }
        }
    }
}

/** The store's invoiced, not cancelled tickets with their invoice date in range, newest first, as sales. */
private fun ApiCall.sales(storeId: Int, from: Instant, to: Instant): List<SalesDetail> {
    backend.storeOf(userId, storeId)
    val data = backend.ticketData
    return data.tickets.values.filter {
        it.storeId == storeId && it.paymentStatus != CheckinPaymentStatus.ORDER && it.paymentStatus != CheckinPaymentStatus.CANCELED &&
            data.invoicedAt[it.id]?.let { at -> at in from..to } == true
    }.sortedByDescending { data.invoicedAt[it.id] }.map { ticket ->
        val totals = data.totals(ticket.id)
        val description = data.lines.values.filter { it.ticketId == ticket.id }.joinToString(", ") { "${it.quantity} x ${it.description}" }
        SalesDetail(ticket.id.toString(), ticket.uuid, data.invoicedAt[ticket.id], description, totals.gross, totals.discount, totals.net, totals.tax, totals.total, totals.cost)
    }
}

private fun ApiCall.payments(storeId: Int, from: Instant, to: Instant): List<TicketTransactionItem> {
    backend.storeOf(userId, storeId)
    return backend.ticketData.transactions.filter { it.storeId == storeId && it.createdOn in from..to }.sortedByDescending { it.createdOn }
}

fun Route.paymentRoutes(backend: Backend) {
    // ---- manual payments and refunds ----
    post("/payments/create/payment") {
        val session = call.session(backend)
        val request = call.body<CreatePaymentRequest>()
        val id = backend.locked {
            val ticket = ticketById(session.userId, request.ticketId)
            if (ticket.storeId != request.storeId) forbidden("ticket ${ticket.id}")
            if (request.amount <= 0 || request.paymentType.name.endsWith("_REFUND")) refuse(HttpStatusCode.BadRequest, "a payment needs a positive amount")
            if (request.paymentType == PaymentTypes.CARD) stripeReadyStore(session.userId, ticket.storeId)
            recordTransaction(ticket, request.paymentType, request.amount, request.note, session.userId).id
        }
        call.answer(CreatePaymentResponse(true, id))
    }
    // A refund gives back at most what was paid.
    post("/payments/create/refund") {
        val session = call.session(backend)
        val request = call.body<CreatePaymentRefundRequest>()
        val done = backend.locked {
            val ticket = ticketById(session.userId, request.ticketId)
            if (ticket.storeId != request.storeId) forbidden("ticket ${ticket.id}")
            val paid = ticketData.totals(ticket.id).paid
            if (request.refundAmount <= 0 || request.refundAmount > paid + 0.005) return@locked false
            if (request.paymentType == PaymentTypes.CARD_REFUND) stripeReadyStore(session.userId, ticket.storeId)
            recordTransaction(ticket, request.paymentType, -request.refundAmount, request.refundReasonComment, session.userId)
            true
        }
        call.answer(CreateRefundResponse(done))
    }
    get("/payments/get/balance/{ticketId}") {
        val session = call.session(backend)
        val id = call.parameters["ticketId"]!!.toIntOrNull() ?: notFound("ticket")
        call.answer(GetBalanceDueResponse(backend.locked { ticketOf(session.userId, id); ticketData.totals(id).balance }))
    }
    // The digital ticket (or a payment link) goes to the e-mail and phone given.
    post("/payments/send/digital-ticket") {
        val session = call.session(backend)
        val request = call.body<SendLinkRequest>()
        backend.locked {
            val store = storeOf(session.userId, request.storeId).store
            val ticket = ticketData.tickets.values.firstOrNull { it.uuid.equals(request.ticketUuid, true) && it.storeId == store.id } ?: notFound("ticket")
            val subject = if (request.isSharingDigitalTicket) "Your ticket from ${store.name}" else "Payment link from ${store.name}"
            val text = "$subject (ticket #${ticket.uuid}): ${request.url}"
            val phone = Backend.digits(request.phoneNumber).takeIf { it.isNotEmpty() }?.let { "+${Backend.digits(request.countryCode)}$it" }
            notify(store.id, ticket.id, "EMAIL", request.email, subject, text, "digital ticket")
            notify(store.id, ticket.id, "SMS", phone, subject, text, "digital ticket")
        }
        call.done()
    }

    // ---- Stripe account: status, creation, on-boarding link ----
    post("/payments/stripe/get/account-status") {
        val session = call.session(backend)
        val request = call.body<PaymentFacilitatorStatusRequest>()
        val answer = backend.locked {
            val state = storeOf(session.userId, request.storeId)
            PaymentFacilitatorStatusResponse(if (state.stripeReady) StripeStatusLink.READY_FOR_CHARGES_PAYOUTS else null, ticketData.stripeAccounts[state.store.id])
        }
        call.answer(answer)
    }
    for (path in listOf("/payments/stripe/create/account", "/payments/stripe/create/link")) post(path) {
        val session = call.session(backend)
        val request = call.body<PaymentFacilitatorStatusRequest>()
        val link = "${call.baseUrl}/payments/stripe/onboarding/${request.storeId}"
        val account = backend.locked {
            storeOf(session.userId, request.storeId)
            // The account id is made up here from a local token. With Stripe, the id is assigned
            // by Stripe when the connected account is created.
            ticketData.stripeAccounts.getOrPut(request.storeId) { newToken("acct_").take(21) }
        }
        if (path.endsWith("account")) call.answer(PaymentFacilitatorStoreResponse(StripeLinkData(account, link))) else call.answer(PaymentAccountLinkResponse(link))
    }
    get("/payments/stripe/onboarding/{storeId}") {
        call.respondText(
            "<!DOCTYPE html><html><body><h1>Stripe on-boarding</h1><p>The store owner finishes the Stripe account with Stripe; " +
                "until Stripe reports it ready, card payments stay closed.</p></body></html>",
            ContentType.Text.Html,
        )
    }

    // ---- Stripe checkout links: the customer pays on the link's page ----
    post("/payments/create/checkout-session") {
        val session = call.session(backend)
        val request = call.body<CreatePaymentCheckoutSessionRequest>()
        val token = backend.locked {
            stripeReadyStore(session.userId, request.storeId)
            val ticket = ticketById(session.userId, request.orderOriginId)
            if (request.amount <= 0) refuse(HttpStatusCode.BadRequest, "a payment needs a positive amount")
            newToken("cs_").also { ticketData.checkouts[it] = CheckoutSession(it, ticket.storeId, ticket.id, cents(request.amount)) }
        }
        val account = backend.locked { ticketData.stripeAccounts[request.storeId] }
        call.answer(PaymentCheckoutSessionResponse(StripeLinkData(account, "${call.baseUrl}/payments/checkout/$token")))
    }
    get("/payments/checkout/{token}") {
        val checkout = backend.locked { ticketData.checkouts[call.parameters["token"]] } ?: notFound("checkout")
        // The page shows the amount and a bare Pay button, with no card entry. Stripe Checkout
        // collects and charges the card on its own hosted page.
        val body = if (checkout.paid) "<p>Paid. Thank you!</p>" else
            "<p>Amount: ${"%.2f".format(checkout.amount)}</p><form method=\"post\" action=\"/payments/checkout/${checkout.token}/pay\"><button>Pay</button></form>"
        call.respondText("<!DOCTYPE html><html><body><h1>Checkout</h1>$body</body></html>", ContentType.Text.Html)
    }
    // The card payment the link page takes: recorded on the ticket, announced on the store's channel.
    post("/payments/checkout/{token}/pay") {
        val paid = backend.locked {
            val checkout = ticketData.checkouts[call.parameters["token"]] ?: notFound("checkout")
            if (checkout.paid || !storeState(checkout.storeId).stripeReady) return@locked false
            val ticket = ticketData.tickets[checkout.ticketId] ?: notFound("ticket")
            checkout.paid = true
            val payment = recordTransaction(ticket, PaymentTypes.LINK, checkout.amount, "Stripe checkout", null)
            push.publish(ticket.storeId, StorePushMessage.PaymentPushMessage.PaymentCompleted(ticket.id, payment.id, checkout.token))
            true
        }
        call.respondText(if (paid) "Paid." else "This link can not be paid.", ContentType.Text.Plain, if (paid) HttpStatusCode.OK else HttpStatusCode.Conflict)
    }

    // ---- Stripe Terminal readers ----
    post("/payments/stripe/get/readers-by-store-id") {
        val session = call.session(backend)
        val storeId = call.body<GetReadersByStoreIdRequest>().storeId
        call.answer(backend.locked { storeOf(session.userId, storeId); ticketData.readers.values.filter { it.storeId == storeId } })
    }
    post("/payments/stripe/register-terminal-reader") {
        val session = call.session(backend)
        val request = call.body<CreateStripeTerminalRequest>()
        val reader = backend.locked {
            stripeReadyStore(session.userId, request.storeId)
            if (request.pairingCode.isBlank() || request.terminalName.isBlank()) refuse(HttpStatusCode.BadRequest, "a reader needs a name and its pairing code")
            val id = nextId()
            // Any non-blank pairing code is accepted and a reader id is invented locally. Stripe
            // Terminal checks the pairing code when a reader is registered, rejects an invalid
            // one, and assigns the reader id itself.
            PaymentTerminalReaderDB(
                id, request.terminalName.trim(), request.storeId, request.organizationId,
                defaultReader = ticketData.readers.values.none { it.storeId == request.storeId },
                stripeData = PaymentTerminalReaderStripeData(newToken("tmr_").take(24), request.pairingCode.trim(), false),
            ).also { ticketData.readers[id] = it }
        }
        call.answer<PaymentTerminalReaderDB?>(reader)
    }
    post("/payments/stripe/get-terminal") {
        val session = call.session(backend)
        val id = call.body<GetStripeTerminalReaderRequest>().readerId
        call.answer(backend.locked { ticketData.readers[id]?.also { storeOf(session.userId, it.storeId) } })
    }
    post("/payments/stripe/get/update-terminal-reader") {
        val session = call.session(backend)
        val request = call.body<UpdateStripeTerminalReaderRequest>()
        call.answer(backend.locked { reader(session.userId, request.readerId).copy(name = request.name.trim()).also { ticketData.readers[it.id] = it } })
    }
    post("/payments/stripe/get/delete-terminal-reader") {
        val session = call.session(backend)
        val request = call.body<DeleteStripeTerminalReaderRequest>()
        val reader = backend.locked {
            val reader = reader(session.userId, request.readerId)
            ticketData.readers.remove(reader.id)
            reader.copy(stripeData = (reader.stripeData ?: PaymentTerminalReaderStripeData()).copy(deleted = true))
        }
        call.answer(reader)
    }
    post("/payments/stripe/cancel-reader-action") {
        val session = call.session(backend)
        val request = call.body<CancelActionReaderRequest>()
        val reader = backend.locked {
            val reader = reader(session.userId, request.readerId)
            val intent = reader.stripeData?.action?.paymentIntentId
            val idle = reader.copy(stripeData = reader.stripeData?.copy(action = null)).also { ticketData.readers[it.id] = it }
            intent?.let { ticketData.terminalPayments.remove(it) }?.let { push.publish(reader.storeId, StorePushMessage.PaymentPushMessage.PaymentCanceled(it.first)) }
            idle
        }
        call.answer<PaymentTerminalReaderDB?>(reader)
    }
    // The reader now waits for the customer's card; the outcome comes later on the store's channel.
    post("/payments/stripe/create-terminal-payment") {
        val session = call.session(backend)
        val request = call.body<CreateTerminalPaymentRequest>()
        val reader = backend.locked {
            stripeReadyStore(session.userId, request.storeId)
            val reader = reader(session.userId, request.readerId)
            ticketOf(session.userId, request.ticketId)
            if (request.amount <= 0) refuse(HttpStatusCode.BadRequest, "a payment needs a positive amount")
            // The payment intent id is generated locally and the action is simply marked in
            // progress. With Stripe, the payment intent and its id come from Stripe, and the
            // reader action is started by Stripe's Terminal API.
            val action = PaymentTerminalReaderAction("process_payment_intent", "in_progress", newToken("pi_").take(27))
            ticketData.terminalPayments[action.paymentIntentId!!] = request.ticketId to cents(request.amount)
            reader.copy(stripeData = (reader.stripeData ?: PaymentTerminalReaderStripeData()).copy(action = action)).also { ticketData.readers[it.id] = it }
        }
        call.answer<PaymentTerminalReaderDB?>(reader)
    }
    // Tries only: the customer taps a card on [readerId] ("pay") or the card is declined ("decline").
    post("/control/terminal/{readerId}/{outcome}") {
        val answer = backend.locked {
            val reader = ticketData.readers[call.parameters["readerId"]!!.toIntOrNull() ?: -1] ?: notFound("reader")
            val intent = reader.stripeData?.action?.paymentIntentId ?: refuse(HttpStatusCode.Conflict, "the reader is not taking a payment")
            val (ticketId, amount) = ticketData.terminalPayments.remove(intent) ?: notFound("payment")
            ticketData.readers[reader.id] = reader.copy(stripeData = reader.stripeData?.copy(action = null))
            val ticket = ticketData.tickets[ticketId] ?: notFound("ticket")
            if (call.parameters["outcome"] == "pay") {
                val payment = recordTransaction(ticket, PaymentTypes.CARD, amount, "Stripe Terminal", null)
                push.publish(ticket.storeId, StorePushMessage.PaymentPushMessage.PaymentCompleted(ticket.id, payment.id, intent))
                payment.id
            } else {
                push.publish(ticket.storeId, StorePushMessage.PaymentPushMessage.StripeTerminalDeclined(ticket.id, intent))
                0
            }
        }
        call.answer(answer)
    }
}
