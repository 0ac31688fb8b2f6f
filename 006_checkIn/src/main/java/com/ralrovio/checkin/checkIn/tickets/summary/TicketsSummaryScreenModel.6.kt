package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    initialState: TicketsSummaryScreenModel.State
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {
    fun onCreateItem(
        id: Int?,
        description: String,
        quantity: Int,
        cost: Double,
        price: Double,
        checkinId: Int?,
        includeTax: Boolean,
        inventoryItemId: Int?,
        increase: Boolean
    ) {
        screenModelScope.launchDefault {
            val ticket = state.value.ticket
            val item = TicketInventoryItem(
                id = id ?: 0,
                ticketId = ticket.id,
                description = description,
                cost = cost,
                price = price,
                quantity = quantity,
                includeTax = includeTax,
                storeId = state.value.store.id,
                checkinId = checkinId,
            )
            checkinsRepository.createOrUpdateInventoryItem(
                item
            )
            // Stock is adjusted only for items linked to an inventory item.
            if (inventoryItemId != null) checkinsRepository.handleInventoryItemStock(
                inventoryItemId,
                increase
            )
            handleInventoryItemCreation(false)
            handleItemEdition(null)
            refreshTicketInventoryItems()
            // The total is taken after the refresh, so it includes the item just saved. For
            // example, 3 × 5.0 plus 1 × 2.0 gives 17.0.
            var updatedTotal = state.value.ticketInventoryItems.sumOf { inventoryItem ->
                (inventoryItem.unitPrice * inventoryItem.quantity)
            }
            // A ticket without a positive total keeps no discount.
            if(updatedTotal <= 0) {
                mutableState.update {
                    it.copy(
                        discountInput = null,
                        discountType = CheckinDiscountTypes.NONE,
                        discountAmount = 0.0
                    )
                }
                // The cleared discount is stored for the ticket as well as in the screen state.
                checkinsRepository.updateCheckinTicketDiscount(
                    id = state.value.ticket.id,
                    discountType = CheckinDiscountTypes.NONE,
                    discountAmount = 0.0
                )
            }
        }
    }

    fun handleItemEdition(inventoryItem: TicketInventoryItem?) {
        mutableState.update {
            it.copy(editedInventoryItem = inventoryItem)
        }
    }

    suspend fun findInventoryItems(query: String): List<InventoryItem> = coroutineScope {
        // A new query starts from offset 0 with an empty list, so results of the previous query
        // are never mixed in.
        mutableState.update {
            it.copy(
                searchInventoryQuery = query,
                searchInventoryOffset = 0,
                hasMoreInventoryItems = true,
                searchInventoryItems = ArrayList()
            )
        }
        fetchInventoryItemsData()
        state.value.searchInventoryItems
    }

    /**
     * Continues the current query from the stored offset.
     */
    suspend fun fetchInventoryItemsMoreData(): List<InventoryItem> = coroutineScope {
        fetchInventoryItemsData()
        state.value.searchInventoryItems
    }

    // Loads the next page of the inventory search; returns false once no more items come back.
    private suspend fun fetchInventoryItemsData() = coroutineScope {
        val inventoryItems = checkinsRepository.searchAllInventoryItemsForStore(
            search = state.value.searchInventoryQuery,
            storeId = state.value.store.id,
            limit = state.value.searchInventoryLimit,
            offset = state.value.searchInventoryOffset
        )
        return@coroutineScope if (inventoryItems.isNotEmpty()) {
            // A page whose items are all already listed leaves both the list and the offset
            // unchanged, yet still returns true.
            if (!state.value.searchInventoryItems.containsAll(inventoryItems)) {
                val items = state.value.searchInventoryItems + inventoryItems
                mutableState.update {
                    it.copy(
                        searchInventoryOffset = state.value.searchInventoryOffset + inventoryItems.size,
                        searchInventoryItems = items
                    )
                }
            }
            true
        } else {
            // hasMoreInventoryItems stays false until findInventoryItems resets it for a new
            // query.
            mutableState.update {
                it.copy(hasMoreInventoryItems = false)
            }
            false
        }
    }

}
