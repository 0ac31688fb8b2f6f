/*
 * Marks an entered email as duplicated when the repository finds it in the current store, then
 * stores the flag in screen state and returns it.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import kotlinx.coroutines.flow.update

internal suspend fun TicketsSummaryScreenModel.updateCustomerEmailExists(email: String?): Boolean {
    // A blank entry, or the selected customer's own email, skips the lookup and never counts as
    // duplicated.
    val exists = if (email.isNullOrBlank() || email == state.value.selectedCustomer?.email) {
        false
    } else {
        val storeId = state.value.store.id
        customerRepository.existsCustomerEmail(storeId, email) != null
    }
    mutableState.update { it.copy(customerEmailDuplicated = exists) }
    return exists
}
