package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.InventoryClient
import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.ralrovio.checkin.repository.BaseRepository

/**
 * Check-in repository. Operations on ticket contacts, ticket and store inventory items,
 * discounts and transaction items are forwarded to the ticket or inventory client
 * inside the repository context.
 */
class CheckInRepository(
    private val pgTicketClient: TicketClient,
    private val pgInventoryClient: InventoryClient,
) : BaseRepository() {

    /**
     * Creates or updates a ticket contact. If the contact already exists, it will be updated
     * @param contact The ticket contact to be created or updated
     * @return The created or updated ticket contact
     */
    suspend fun createOrUpdateContact(contact: TicketContact): TicketContact? = withRepositoryContext {
        // The client's nullable result is returned unchanged, so callers must handle null as well
        // as the created or updated contact.
        pgTicketClient.createOrUpdateContact(contact)
    }

    /**
     * Removes a ticket contact
     *
     * @param id The unique identifier of the ticket contact to be removed
     */
    suspend fun removeTicketContact(id: Int) = withRepositoryContext {
        pgTicketClient.deleteCheckInTicketContact(id)
    }

    /**
     * Creates or updates a ticket inventory item. If the item already exists it will be updated
     * @param item The ticket inventory item to be created
     * @return The unique identifier of the created ticket inventory item
     */
    suspend fun createOrUpdateInventoryItem(item: TicketInventoryItem): Int? = withRepositoryContext {
        // The client's id is returned unchanged and may be null, so callers must check it before
        // using it as an identifier.
        pgTicketClient.createOrUpdateTicketInventoryItem(item)
    }

    /**
     * Handles the stock of an inventory item by either reducing or restoring the stock
     * @param inventoryItemId The unique identifier of the inventory item
     * @param reduceStock A boolean indicating whether to reduce the stock or restore it
     */
    suspend fun handleInventoryItemStock(inventoryItemId: Int, reduceStock: Boolean): Unit =
        withRepositoryContext {
            // True reduces stock and false restores it, so a reduction and its matching restore
            // must pass opposite flags for the same item id.
            pgInventoryClient.handleInventoryItemStock(inventoryItemId, reduceStock)
        }

    /**
     * Removes a ticket inventory item
     * @param ticketInventoryItemId The unique identifier of the ticket inventory item
     * @param quantity The quantity of the item to remove
     */
    suspend fun removeInventoryItem(
        ticketInventoryItemId: Int,
        quantity: Int
    ): Unit = withRepositoryContext {
        // Only the given quantity is removed, not necessarily the whole ticket inventory item.
        pgTicketClient.removeTicketInventoryItem(ticketInventoryItemId, quantity)
    }

    /**
     * Updates the discount of a given ticket. The discount can be applied as either a flat amount or a percentage
     * @param id The unique identifier of the ticket
     * @param discountType The type of discount to be applied (Amount or Percentage)
     * @param discount The discount value to be applied
     */
    suspend fun updateCheckinTicketDiscount(
        id: Int,
        discountType: CheckinDiscountTypes,
        discount: Double?
    ): CheckInTicket? = withRepositoryContext {
        // A null discount is passed on to the client unchanged. The updated ticket it returns, or
        // null, is returned as is.
        pgTicketClient.updateCheckinTicketDiscount(
            id,
            discountType,
            discount
        )
    }

    /**
     * Searches for inventoryItems in a store based on a search term
     * @param query The search term to be used for the search
     * @param limit The maximum number of results
     * @param offset The offset of the result
     * @return A list of the matching inventory items in the store
     */
    suspend fun searchAllInventoryItemsForStore(
        query: String,
        storeId: Int,
        limit: Int,
        offset: Int
    ): List<InventoryItem> = withRepositoryContext {
        // The client takes offset before limit, the reverse of this method's parameter order, so
        // the arguments are deliberately swapped here. Keep that order if either signature
        // changes. storeId narrows the search to one store.
        pgInventoryClient.getInventoryItemsByStore(query, storeId, offset, limit)

    }

    /**
     * Get all inventory items of a ticket
     */
    suspend fun getInventoryItemsByTicket(
        ticketId: Int,
        offset: Int,
        limit: Int
    ): List<TicketInventoryItem> = withRepositoryContext {
        // Offset comes before limit, matching the client call, so arguments pass straight through.
        pgTicketClient.getInventoryItemsByTicket(ticketId, offset, limit)
    }

    /**
     * Get a list of all transaction items for a ticket
     * @param ticketId The unique identifier of the ticket
     * @param offset The offset of the result
     * @param limit The maximum number of results
     * @return A list of transaction items for the ticket
     */
    suspend fun getTransactionItemsByTicket(
        ticketId: Int,
        offset: Int,
        limit: Int
    ): List<TicketTransactionItem> = withRepositoryContext {
        // Offset and limit are forwarded in the same order the client takes them.
        pgTicketClient.getTransactionItemsByTicket(ticketId, offset, limit)
    }
}
