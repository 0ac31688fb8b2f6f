package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    /**
     * Does nothing when no contact is selected. The repository removal runs before the selection
     * is cleared.
     */
    fun onRemoveTicketContact() {
        launchDefault(screenModelScope) {
            if (state.value.selectedContact != null) {
                checkinsRepository.removeTicketContact(state.value.selectedContact!!.ticketId)
                createActivityFeedContact(null)
                mutableState.update { state ->
                    state.copy(
                        selectedContact = null
                    )
                }
            }
        }
    }

    fun onAddInventoryItem(item: InventoryItem) {
        // The ticket is captured when the call is made, but the store id is read later inside the
        // coroutine from whatever state holds then.
        val ticket = state.value.ticket
        launchDefault(screenModelScope) {
            // Each call adds a single unit of the item to the ticket.
            checkinsRepository.createOrUpdateInventoryItem(
                TicketInventoryItem(
                    id = 0,
                    name = item.name,
                    ticketId = ticket.id,
                    quantity = 1,
                    unitPrice = item.unitCost,
                    sellingPrice = item.sellingPrice,
                    taxable = item.taxable,
                    itemId = item.id,
                    storeId = state.value.store.id
                )
            )

            checkinsRepository.handleInventoryItemStock(
                inventoryItemId = item.id,
                isAddingStock = true
            )

            handleInventoryItemsDropdown(false)
            refreshTicketInventoryItems()
        }
    }

    fun removeInventoryItem(ticketInventoryId: Int, quantity: Int) {
        launchDefault(screenModelScope) {
            checkinsRepository.removeInventoryItem(ticketInventoryId, quantity)
            handleInventoryItemCreation(false)
            state.value.ticket.let {
                refreshTicketInventoryItems()
            }
        }
    }

    /**
     * Showing and hiding both clear the selected item, so the component always opens with no
     * selection.
     */
    fun handleInventoryItemCreation(showComponent: Boolean) {
        mutableState.update { state ->
            state.copy(
                inventoryItemCreationComponentVisible = showComponent,
                selectedTicketInventoryItem = null
            )
        }
    }

    fun handleInventoryItemsDropdown(show: Boolean) {
        // Opening the dropdown loads the next page of inventory items
        if (show) {
            launchDefault(screenModelScope) {
                fetchInventoryItemsMoreData()
            }
        }
        // The expanded flag is set at once, without waiting for the fetch started above. Closing
        // fetches nothing.
        mutableState.update { state ->
            state.copy(
                inventoryItemDropDownMenuExpanded = show
            )
        }
    }
}
