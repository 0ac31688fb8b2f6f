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
import java.math.BigDecimal
import java.math.RoundingMode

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

/** Rounded half up to cents on the amount as written, as the program rounds money (2.675 -> 2.68). */
fun cents(value: Double): Double = BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()

/** [storeTaxes] answers a store's own tax rate, which a ticket without a rate of its own is charged. */
class TicketData(private val storeTaxes: (Int) -> Double? = { null }) {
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

    /** The ticket's rate, else its store's (null: no tax). */
    fun taxRate(ticket: CheckInTicket?): Double? = ticket?.taxes ?: ticket?.let { storeTaxes(it.storeId) }

    /**
     * The ticket page's rule: each item takes its discount share rounded (the last item the remainder), and each taxed
     * item's tax on its price after that share is rounded before summing.
     */
    fun totals(ticketId: Int): TicketTotals {
        val ticket = tickets[ticketId]
        val items = lines.values.filter { it.ticketId == ticketId }
        val amount = ticket?.discountAmount ?: 0.0
        val rate = taxRate(ticket)
        val unrounded = items.sumOf { it.price * it.quantity }
        var discountSoFar = 0.0
        var gross = 0.0
        var discount = 0.0
        var tax = 0.0
        items.forEachIndexed { index, item ->
            val itemPrice = cents(item.price * item.quantity)
            val last = index == items.lastIndex
            val itemDiscount = cents(when (ticket?.discountType) {
                CheckinDiscountTypes.PERCENT -> if (last) cents(unrounded * (amount / 100) - discountSoFar) else cents(itemPrice * (amount / 100)).also { discountSoFar += it }
                CheckinDiscountTypes.AMOUNT -> if (last) amount - discountSoFar else (if (unrounded == 0.0) 0.0 else cents(itemPrice / unrounded * amount)).also { discountSoFar += it }
                else -> 0.0
            })
            gross += itemPrice
            discount += itemDiscount
            if (item.includeTax) tax += rate?.let { cents((itemPrice - itemDiscount) * (it / 100)) } ?: 0.0
        }
        val paid = transactions.filter { it.ticketId == ticketId }.sumOf { it.amount }
        return TicketTotals(cents(gross), cents(discount), cents(gross - discount), cents(tax), cents(tax + gross - discount), cents(items.sumOf { it.cost * it.quantity }), cents(paid))
    }
}
