package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.device.CheckInStatus

// State holder for the ticket summary screen; omitted constructor arguments fall back to the defaults below.
class TicketsSummaryScreenModel(
	initialState: State
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

	/**
	 * Immutable snapshot of the screen: store, user, organization and ticket have no defaults and
	 * must always be supplied, while everything else starts empty, unset or zero. Loading starts
	 * true until something sets it false. Each list is paged by its own limit and offset pair,
	 * with offsets starting at 0 and page sizes of 20 for customers and check-ins, 10 for
	 * inventory search and ticket inventory, and 1000 for ticket transactions. Nullable fields use
	 * null to mean "not chosen or not entered yet".
	 */
	data class State(
		val store: Store,
		val user: User,
		val organization: Organization,
		val loading: Boolean = true,
		val ticket: CheckInTicket,
		val qrCode: ImageBitmap? = null,
		val customerQuery: String = "",
		val customerInput: String = "",
		val customerLimit: Int = 20,
		val customerOffset: Int = 0,
		val totalCustomers: Int = 0,
		val customers: List<Customer> = listOf(),
		val selectedCustomer: Customer? = null,
		val checkinsQuery: String = "",
		val checkins: List<CheckIn> = listOf(),
		val checkinsOffset: Int = 0,
		val checkinsLimit: Int = 20,
		val clearCheckinsQuery: Boolean = false,
		val contactInput: String = "",
		val selectedContact: TicketContact? = null,
		val showInventoryItemsDropdown: Boolean = false,
		val searchInventoryQuery: String = "",
		val searchInventoryLimit: Int = 10,
		val searchInventoryOffset: Int = 0,
		val searchInventoryAllowFetchMoreData: Boolean = true,
		val searchInventoryItems: List<InventoryItem> = listOf(),
		val inventoryItems: List<InventoryItem> = listOf(),
		val editionInventoryItemId: Int? = null,
		val createInventoryItem: Boolean = false,
		val actualTax: Double? = null,
		val showConfirmTaxModal: Boolean = false,
		val editableTax: Double? = null,
		val discountAmount: Double? = null,
		val discountType: CheckinDiscountTypes = CheckinDiscountTypes.NONE,
		val taxTotal: Double = 0.0,
		val discountSubtotal: Double = 0.0,
		val itemSubtotal: Double = 0.0,
		val repairSubtotal: Double = 0.0,
		val repairTotal: Double = 0.0,
		val ticketInventoryItemEdition: TicketInventoryItem? = null,
		val ticketInventoryItems: List<TicketInventoryItem> = listOf(),
		val ticketInventoryLimit: Int = 10,
		val ticketInventoryOffset: Int = 0,
		val ticketTransactionItems: List<TicketTransactionItem> = listOf(),
		val ticketTransactionLimit: Int = 1000,
		val ticketTransactionOffset: Int = 0,
		val checkInStatuses: List<CheckInStatus> = listOf()
	) {
	}

}
