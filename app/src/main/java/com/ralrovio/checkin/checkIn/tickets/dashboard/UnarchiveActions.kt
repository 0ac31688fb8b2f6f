package com.ralrovio.checkin.checkIn.tickets.dashboard

import androidx.compose.runtime.MutableState
import com.adcentral.client.model.checkin.CheckinTicketStatus

/** Closes the restore popup and forgets the ticket it was opened for. */
internal class CancelUnarchiveAction(
    private val showUnarchivedModal: MutableState<Boolean>,
    private val selectedStatus: MutableState<CheckinTicketStatus>,
    private val selectedId: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        showUnarchivedModal.value = false
        selectedStatus.value = CheckinTicketStatus.OPEN
        selectedId.value = 0
    }
}

/** Restores the selected ticket with the selected status, then closes the popup. */
internal class RestoreUnarchiveAction(
    private val showUnarchivedModal: MutableState<Boolean>,
    private val selectedStatus: MutableState<CheckinTicketStatus>,
    private val selectedId: MutableState<Int>,
    private val onUnarchived: (Int, CheckinTicketStatus) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onUnarchived(selectedId.value, selectedStatus.value)
        showUnarchivedModal.value = false
        selectedId.value = 0
    }
}
