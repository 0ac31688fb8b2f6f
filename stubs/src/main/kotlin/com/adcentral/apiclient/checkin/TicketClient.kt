// Stand-in for the outside library's API client (com.adcentral.apiclient.checkin: tickets, check-ins and their reports).
package com.adcentral.apiclient.checkin

import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.base.GraphileClient
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInCreation
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckInTicketHashtag
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.CheckinTicketStatus
import com.adcentral.client.model.checkin.PaymentDetail
import com.adcentral.client.model.checkin.PaymentsSummary
import com.adcentral.client.model.checkin.SalesDetail
import com.adcentral.client.model.checkin.SalesSummary
import com.adcentral.client.model.checkin.TaxSummary
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.checkin.TicketsAnalytics
import com.adcentral.client.model.core.QueryResponse
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes
import kotlinx.datetime.Instant

class TicketClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    // Tickets
    suspend fun createTicket(storeId: Int, taxes: Double?): CheckInTicket? = call("createTicket") { "storeId"(storeId); "taxes"(taxes) }
    suspend fun getTicket(id: Int): CheckInTicket = call("getTicket") { "id"(id) }
    suspend fun getTicketByUuid(uuid: String): CheckInTicket = call("getTicketByUuid") { "uuid"(uuid) }
    suspend fun updateCheckinTicket(checkInTicket: CheckInTicket): Int = call("updateCheckinTicket") { "checkInTicket"(checkInTicket) }
    suspend fun updateCheckinTicketDiscount(id: Int, discountType: CheckinDiscountTypes, discount: Double?): CheckInTicket? =
        call("updateCheckinTicketDiscount") { "id"(id); "discountType"(discountType); "discount"(discount) }
    suspend fun updateCheckinTicketPaymentStatus(id: Int, status: CheckinPaymentStatus): Unit =
        call("updateCheckinTicketPaymentStatus") { "id"(id); "status"(status) }
    suspend fun updateTicketsStatus(ids: List<Int>, status: CheckinTicketStatus): Unit =
        call("updateTicketsStatus") { "ids"(ids); "status"(status) }
    suspend fun convertTicketOrderToInvoice(storeId: Int, ticketId: Int): Boolean =
        call("convertTicketOrderToInvoice") { "storeId"(storeId); "ticketId"(ticketId) }
    suspend fun convertTicketInvoiceToOrder(ticketId: Int): Boolean = call("convertTicketInvoiceToOrder") { "ticketId"(ticketId) }
    suspend fun cancelTicketInvoice(ticketId: Int): Boolean = call("cancelTicketInvoice") { "ticketId"(ticketId) }
    suspend fun getTicketsDashboard(
        storeId: Int, searchQuery: String, statuses: List<Int>, paymentStatuses: List<String>,
        first: Int, offset: Int, since: Instant, until: Instant,
    ): QueryResponse<CheckInTicket> = call("getTicketsDashboard") {
        "storeId"(storeId); "searchQuery"(searchQuery); "statuses"(statuses); "paymentStatuses"(paymentStatuses)
        "first"(first); "offset"(offset); "since"(since); "until"(until)
    }
    suspend fun getTicketsArchived(
        storeId: Int, search: String, statuses: List<Int>, since: Instant, until: Instant, first: Int, offset: Int,
    ): QueryResponse<CheckInTicket> = call("getTicketsArchived") {
        "storeId"(storeId); "search"(search); "statuses"(statuses); "since"(since); "until"(until); "first"(first); "offset"(offset)
    }
    suspend fun getTicketsAnalytics(storeId: Int, since: Instant, until: Instant): TicketsAnalytics =
        call("getTicketsAnalytics") { "storeId"(storeId); "since"(since); "until"(until) }

    // Contacts, hashtags and activity feed
    suspend fun createOrUpdateContact(contact: TicketContact): TicketContact? = call("createOrUpdateContact") { "contact"(contact) }
    suspend fun deleteCheckInTicketContact(id: Int): Unit = call("deleteCheckInTicketContact") { "id"(id) }
    suspend fun createTicketHashtag(ticketId: Int, hashtag: String, storeId: Int): CheckInTicketHashtag =
        call("createTicketHashtag") { "ticketId"(ticketId); "hashtag"(hashtag); "storeId"(storeId) }
    suspend fun getTicketHashtags(ticketId: Int, offset: Int, limit: Int): List<CheckInTicketHashtag> =
        call("getTicketHashtags") { "ticketId"(ticketId); "offset"(offset); "limit"(limit) }
    suspend fun getTotalHashtags(ticketId: Int): Int = call("getTotalHashtags") { "ticketId"(ticketId) }
    /** Answers the new entry's id. */
    suspend fun createTicketActivityFeed(activityFeed: TicketActivityFeed): Int = call("createTicketActivityFeed") { "activityFeed"(activityFeed) }
    suspend fun updateTicketActivityFeed(activityFeed: TicketActivityFeed): TicketActivityFeed? =
        call("updateTicketActivityFeed") { "activityFeed"(activityFeed) }
    suspend fun getTicketActivityFeeds(query: String, storeId: Int, ticketId: Int, offset: Int, limit: Int): List<TicketActivityFeed> =
        call("getTicketActivityFeeds") { "query"(query); "storeId"(storeId); "ticketId"(ticketId); "offset"(offset); "limit"(limit) }
    suspend fun updateActivityFeedFile(checkinFileId: Int, activityFeedId: Int): CheckInFile? =
        call("updateActivityFeedFile") { "checkinFileId"(checkinFileId); "activityFeedId"(activityFeedId) }
    suspend fun deleteTicketPhotoFile(fileId: Int): Unit = call("deleteTicketPhotoFile") { "fileId"(fileId) }

    // Check-ins
    suspend fun getCheckIn(id: Int): CheckIn? = call("getCheckIn") { "id"(id) }
    suspend fun getCheckInsByTicketId(ticketId: Int): List<CheckIn> = call("getCheckInsByTicketId") { "ticketId"(ticketId) }
    suspend fun getTicketCheckins(ticketId: Int, offset: Int, limit: Int): List<CheckIn> =
        call("getTicketCheckins") { "ticketId"(ticketId); "offset"(offset); "limit"(limit) }
    suspend fun searchAllCheckinsByTicket(query: String, ticketId: Int, storeId: Int, limit: Int, offset: Int): List<CheckIn> =
        call("searchAllCheckinsByTicket") { "query"(query); "ticketId"(ticketId); "storeId"(storeId); "limit"(limit); "offset"(offset) }
    suspend fun createOrUpdateCheckInTest(userId: String, checkIn: CheckIn, deviceTest: DeviceTest): CheckInCreation =
        call("createOrUpdateCheckInTest") { "userId"(userId); "checkIn"(checkIn); "deviceTest"(deviceTest) }
    suspend fun createOrUpdateDeviceTestRating(deviceTestId: Int, storeId: Int, isGood: Boolean, comment: String): Unit =
        call("createOrUpdateDeviceTestRating") { "deviceTestId"(deviceTestId); "storeId"(storeId); "isGood"(isGood); "comment"(comment) }
    suspend fun createCheckinNotificationDate(checkinId: Int): Unit = call("createCheckinNotificationDate") { "checkinId"(checkinId) }
    suspend fun updateCheckinLocation(userId: String, checkInId: Int, location: String): CheckInForm? =
        call("updateCheckinLocation") { "userId"(userId); "checkInId"(checkInId); "location"(location) }
    suspend fun updateCheckinStatus(checkInId: Int, statusId: Int): Unit =
        call("updateCheckinStatus") { "checkInId"(checkInId); "statusId"(statusId) }
    suspend fun updateCheckinTag(userId: String, storeId: Int, checkIn: CheckIn, oldTag: String, newTag: String): Int =
        call("updateCheckinTag") { "userId"(userId); "storeId"(storeId); "checkIn"(checkIn); "oldTag"(oldTag); "newTag"(newTag) }
    suspend fun getBrandsByDeviceType(deviceType: DeviceTypes): List<DeviceBrand> = call("getBrandsByDeviceType") { "deviceType"(deviceType) }

    // Repairs and items on a ticket
    /** Answers the item's id. */
    suspend fun createOrUpdateTicketInventoryItem(item: TicketInventoryItem): Int? = call("createOrUpdateTicketInventoryItem") { "item"(item) }
    suspend fun removeTicketInventoryItem(ticketInventoryItemId: Int, quantity: Int): Unit =
        call("removeTicketInventoryItem") { "ticketInventoryItemId"(ticketInventoryItemId); "quantity"(quantity) }
    suspend fun getInventoryItemsByTicket(ticketId: Int, offset: Int, limit: Int): List<TicketInventoryItem> =
        call("getInventoryItemsByTicket") { "ticketId"(ticketId); "offset"(offset); "limit"(limit) }
    suspend fun getTicketRepairs(ticketId: Int, offset: Int, limit: Int): List<TicketInventoryItem> =
        call("getTicketRepairs") { "ticketId"(ticketId); "offset"(offset); "limit"(limit) }
    suspend fun getCheckinRepairs(checkinId: Int, offset: Int, limit: Int): List<TicketInventoryItem> =
        call("getCheckinRepairs") { "checkinId"(checkinId); "offset"(offset); "limit"(limit) }
    suspend fun getTransactionItemsByTicket(ticketId: Int, offset: Int, limit: Int): List<TicketTransactionItem> =
        call("getTransactionItemsByTicket") { "ticketId"(ticketId); "offset"(offset); "limit"(limit) }

    // Till and financial reports
    suspend fun createTillCount(
        storeId: Int, cashDrawerId: Int, expectedInTill: Double, countedInTill: Double, discrepancy: Double, deposited: Double,
        remainingInTill: Double, moneyInOut: Double, tillOption: StoreExpensesTypes, notes: String?, userId: String?,
    ): Boolean = call("createTillCount") {
        "storeId"(storeId); "cashDrawerId"(cashDrawerId); "expectedInTill"(expectedInTill); "countedInTill"(countedInTill)
        "discrepancy"(discrepancy); "deposited"(deposited); "remainingInTill"(remainingInTill); "moneyInOut"(moneyInOut)
        "tillOption"(tillOption); "notes"(notes); "userId"(userId)
    }
    suspend fun getSalesSummary(storeId: Int, startDate: Instant, endDate: Instant): SalesSummary =
        call("getSalesSummary") { "storeId"(storeId); "startDate"(startDate); "endDate"(endDate) }
    suspend fun getPaymentsSummary(storeId: Int, startDate: Instant, endDate: Instant): PaymentsSummary =
        call("getPaymentsSummary") { "storeId"(storeId); "startDate"(startDate); "endDate"(endDate) }
    suspend fun getSalesDetails(storeId: Int, startDate: Instant, endDate: Instant, offset: Int, first: Int, onlyDiscounts: Boolean): List<SalesDetail> =
        call("getSalesDetails") {
            "storeId"(storeId); "startDate"(startDate); "endDate"(endDate); "offset"(offset); "first"(first); "onlyDiscounts"(onlyDiscounts)
        }
    suspend fun getTaxSummary(storeId: Int, startDate: Instant, endDate: Instant, offset: Int, first: Int): List<TaxSummary> =
        call("getTaxSummary") { "storeId"(storeId); "startDate"(startDate); "endDate"(endDate); "offset"(offset); "first"(first) }
    suspend fun getPaymentsDetail(storeId: Int, startDate: Instant, endDate: Instant, offset: Int, first: Int): List<PaymentDetail> =
        call("getPaymentsDetail") { "storeId"(storeId); "startDate"(startDate); "endDate"(endDate); "offset"(offset); "first"(first) }
}
