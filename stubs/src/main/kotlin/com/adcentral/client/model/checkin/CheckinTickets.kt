// Stand-in for the outside library package com.adcentral.client.model.checkin (tickets, check-ins and their parts).
package com.adcentral.client.model.checkin

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DevicePasswordTypes
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.adcentral.client.model.tradeins.BuyBack
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** A repair ticket: one customer, its device check-ins, items and payments; [total] is what its items come to after discount and tax. */
@Serializable
data class CheckInTicket(
    val id: Int = 0,
    val uuid: String = "",
    val storeId: Int = 0,
    val customerId: Int = 0,
    val customer: Customer? = null,
    val contact: TicketContact? = null,
    val checkins: List<CheckIn> = emptyList(),
    val taxes: Double? = null,
    val discountAmount: Double? = null,
    val discountType: CheckinDiscountTypes = CheckinDiscountTypes.NONE,
    val paymentStatus: CheckinPaymentStatus = CheckinPaymentStatus.ORDER,
    val status: CheckinTicketStatus = CheckinTicketStatus.OPEN,
    val createdOn: Instant? = null,
    val updatedAt: Instant? = null,
    val total: Double? = null,
) {
    val discount: Double? get() = discountAmount
    fun copy(discount: Double?, discountType: CheckinDiscountTypes): CheckInTicket =
        copy(discountAmount = discount, discountType = discountType)
}

/** One device checked in on a ticket, with its intake form and the tests run on it. */
@Serializable
data class CheckIn(
    val id: Int = 0,
    val uuid: String = "",
    val storeId: Int = 0,
    val ticketId: Int = 0,
    val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
    val deviceTestType: DeviceTestTypes = DeviceTestTypes.MANUAL,
    val statusId: Int = 0,
    val checkInForm: CheckInForm? = null,
    val contacts: List<TicketContact> = emptyList(),
    val tests: List<DeviceTest> = emptyList(),
    val tag: String? = null,
    val createdOn: Instant? = null,
) {
    val testType: DeviceTestTypes get() = deviceTestType
    val form: CheckInForm? get() = checkInForm
    val status: Int get() = statusId
    fun copy(testType: DeviceTestTypes): CheckIn = copy(deviceTestType = testType)
    fun copy(form: CheckInForm?): CheckIn = copy(checkInForm = form)
}

/** The intake questions answered when a device is checked in. */
@Serializable
data class CheckInForm(
    val id: Int = 0,
    val storeId: Int = 0,
    val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
    val canYouTestTheDevice: Boolean? = null,
    val canYouTestDevice: String = "",
    val reasonYouCannotTestTheDevice: String? = null,
    val moreDetailsIssue: String = "",
    val password: String = "",
    val passwordType: DevicePasswordTypes? = null,
    val changePassword: String = "",
    val whyPasswordNotGiven: String = "",
    val location: String? = null,
    val color: String? = null,
    val infoFromDevice: String = "",
    val isGpsActive: Boolean = false,
    val checkedForBackupDevice: Boolean = false,
    val mainProblem: String = "",
    val customerConcern: String? = null,
    val issuesSelected: List<String> = emptyList(),
    val wasDeviceInContactWithLiquids: Boolean? = null,
    val wasDevicePreviouslyRepaired: Boolean? = null,
    val wasDevicePreviouslyRepairedDetails: String = "",
    val isWaterDamaged: Boolean? = null,
    val isDisplayCracked: Boolean? = null,
    val isBackGlassCracked: Boolean? = null,
    val accessoriesLeft: String = "",
    val additionalAccessories: String = "",
)

/** Result of saving a check-in together with a device test. */
@Serializable
data class CheckInCreation(
    val creationSuccess: Boolean = false,
    val checkInId: Int? = null,
    val testId: Int? = null,
)

/** A photo or document stored for a ticket. */
@Serializable
data class CheckInFile(
    val id: Int = 0,
    val storeId: Int = 0,
    val ticketId: Int = 0,
    val activityFeedId: Int? = null,
    val fileName: String = "",
    val fileUrl: String = "",
    val uploadDate: Instant = Clock.System.now(),
)

/** A ticket photo downloaded to [filePath]. */
data class ActivityPhotoFile(val fileId: Int = 0, val filePath: String = "")

@Serializable
data class CheckInTicketHashtag(
    val id: Int = 0,
    val ticketId: Int = 0,
    val storeId: Int = 0,
    val hashtag: String = "",
)

/** Who to call about a ticket, when not the customer. */
@Serializable
data class TicketContact(
    val id: Int = 0,
    val ticketId: Int = 0,
    val name: String = "",
    val phoneCode: String = "",
    val phoneNumber: String = "",
    val storeId: Int = 0,
)

/** A line on a ticket: a repair or an inventory item; [price] is per unit. */
@Serializable
data class TicketInventoryItem(
    val id: Int = 0,
    val ticketId: Int = 0,
    val storeId: Int = 0,
    val checkinId: Int? = null,
    val itemId: Int? = null,
    val description: String = "",
    val cost: Double = 0.0,
    val price: Double = 0.0,
    val quantity: Int = 1,
    val includeTax: Boolean = false,
) {
    /** A line for the inventory item [itemId], priced [sellingPrice] a unit and bought for [unitPrice]. */
    constructor(
        id: Int = 0, name: String, ticketId: Int = 0, quantity: Int = 1, unitPrice: Double = 0.0,
        sellingPrice: Double = 0.0, taxable: Boolean = false, itemId: Int? = null, storeId: Int = 0,
    ) : this(id, ticketId, storeId, null, itemId, name, unitPrice, sellingPrice, quantity, taxable)

    val name: String get() = description
    val unitPrice: Double get() = price
    val sellingPrice: Double get() = price
    val taxable: Boolean get() = includeTax
}

/** A payment or refund recorded on a ticket; refunds carry negative amounts. */
@Serializable
data class TicketTransactionItem(
    val id: Int = 0,
    val ticketId: Int = 0,
    val storeId: Int = 0,
    val type: PaymentTypes = PaymentTypes.CASH,
    val amount: Double = 0.0,
    val note: String? = null,
    val userId: String? = null,
    val createdOn: Instant = Clock.System.now(),
)

/** Ticket counts of a store for a period, grouped by device type. */
@Serializable
data class TicketsAnalytics(
    val storeId: Int = 0,
    val totalCount: Int = 0,
    val devices: List<TicketsAnalyticsDevice> = emptyList(),
)

@Serializable
data class TicketsAnalyticsDevice(val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE, val count: Int = 0)

/** A repair lead sent to a store by a customer. */
@Serializable
data class Lead(
    val id: Int = 0,
    val brand: DeviceBrand? = null,
    val customer: Customer? = null,
    val repairStore: Store? = null,
)

/** What a device-connection screen is opened for: a ticket's check-in or a trade-in. */
sealed class DeviceConnectionParams {
    abstract val testType: DeviceTestTypes
    abstract val deviceType: DeviceTypes

    data class TicketsDeviceConnectionParams(
        override val testType: DeviceTestTypes = DeviceTestTypes.IOS,
        override val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
        val deviceData: CheckInTicket = CheckInTicket(),
        val checkIn: CheckIn = CheckIn(),
        val validateDeviceCheckedIn: Boolean = true,
    ) : DeviceConnectionParams() {
        val ticket: CheckInTicket get() = deviceData
    }

    data class TradeInsDeviceConnectionParams(
        override val testType: DeviceTestTypes = DeviceTestTypes.IOS,
        val tradeIn: BuyBack,
        override val deviceType: DeviceTypes = DeviceTypes.SMARTPHONE,
    ) : DeviceConnectionParams()
}
