// Stand-in for the program's backend: what the tickets, check-ins, payments, inventory and device catalogue keep (in memory).
package com.adcentral.server

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckInTicketHashtag
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.InventoryItemOtherDevice
import com.adcentral.client.model.checkin.TableFilter
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.core.StoreTillCount
import com.adcentral.client.model.device.DeviceLog
import com.adcentral.client.model.device.DeviceReviewAdvertising
import com.adcentral.client.model.device.DeviceReviewAdvertisingInsight
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusNotification
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlin.math.roundToLong

/** A customer or manager notification the backend "sent" (SMS or e-mail): kept, not sent; read through /control/notifications. */
@Serializable
data class SentNotification(
    val storeId: Int,
    val ticketId: Int?,
    val channel: String,
    val to: String,
    val subject: String,
    val text: String,
    val reason: String,
    val sentAt: Long,
)

class StoredFile(var file: CheckInFile, val bytes: ByteArray)

/** An inventory item with the device types it fits (the wire item carries brands and models only). */
data class InventoryRecord(var item: InventoryItem, var deviceTypes: List<DeviceTypes>)

/** A Stripe checkout link handed out for a ticket; paying it records a card payment. */
class CheckoutSession(val token: String, val storeId: Int, val ticketId: Int, val amount: Double, var paid: Boolean = false)

/** Amounts of one ticket, rounded to cents. */
class TicketTotals(val gross: Double, val discount: Double, val net: Double, val tax: Double, val total: Double, val cost: Double, val paid: Double) {
    val balance: Double get() = cents(total - paid)
}

fun cents(value: Double): Double = (value * 100).roundToLong() / 100.0

class TicketData {
    val catalog = DeviceCatalog()
    val deviceCheckIns = DeviceCheckInData()
    val tickets = LinkedHashMap<Int, CheckInTicket>()
    val invoicedAt = HashMap<Int, Instant>()
    val checkins = LinkedHashMap<Int, CheckIn>()
    val tests = LinkedHashMap<Int, DeviceTest>()
    val contacts = LinkedHashMap<Int, TicketContact>()
    val hashtags = mutableListOf<CheckInTicketHashtag>()
    val feeds = LinkedHashMap<Int, TicketActivityFeed>()
    val files = LinkedHashMap<Int, StoredFile>()
    val lines = LinkedHashMap<Int, TicketInventoryItem>()
    val transactions = mutableListOf<TicketTransactionItem>()
    val statuses = LinkedHashMap<Int, CheckInStatus>()
    val seededStores = HashSet<Int>()
    val statusNotifications = LinkedHashMap<Int, CheckInStatusNotification>()
    val notificationDates = HashMap<Int, Long>()
    val sent = mutableListOf<SentNotification>()
    val filters = LinkedHashMap<Int, TableFilter>()
    val tillCounts = mutableListOf<StoreTillCount>()
    val logs = mutableListOf<DeviceLog>()
    val ads = mutableListOf<Pair<Int, DeviceReviewAdvertising>>()
    val adInsights = mutableListOf<DeviceReviewAdvertisingInsight>()
    val inventory = LinkedHashMap<Int, InventoryRecord>()
    val otherDevices = mutableListOf<InventoryItemOtherDevice>()
    val stripeAccounts = HashMap<Int, String>()
    val readers = LinkedHashMap<Int, PaymentTerminalReaderDB>()
    val checkouts = HashMap<String, CheckoutSession>()
    /** Payment intent of a reader's pending payment -> ticket id and amount. */
    val terminalPayments = HashMap<String, Pair<Int, Double>>()

    fun totals(ticketId: Int): TicketTotals {
        val ticket = tickets[ticketId]
        val items = lines.values.filter { it.ticketId == ticketId }
        val gross = items.sumOf { it.price * it.quantity }
        val discount = when (ticket?.discountType) {
            CheckinDiscountTypes.PERCENT -> gross * (ticket.discountAmount ?: 0.0) / 100
            CheckinDiscountTypes.AMOUNT -> minOf(ticket.discountAmount ?: 0.0, gross)
            else -> 0.0
        }
        val net = gross - discount
        val taxableShare = if (gross > 0) items.filter { it.includeTax }.sumOf { it.price * it.quantity } / gross else 0.0
        val tax = net * taxableShare * (ticket?.taxes ?: 0.0) / 100
        val paid = transactions.filter { it.ticketId == ticketId }.sumOf { it.amount }
        return TicketTotals(cents(gross), cents(discount), cents(net), cents(tax), cents(net + tax), cents(items.sumOf { it.cost * it.quantity }), cents(paid))
    }
}
