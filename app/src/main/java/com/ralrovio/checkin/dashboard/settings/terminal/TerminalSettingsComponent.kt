/*
 * Declares the contract for a terminal-reader settings screen. State is an immutable snapshot, and
 * Model exposes it as an observable Decompose Value together with the Events callbacks. Output
 * values go upward through Dependencies.output, and Dependencies also supplies a
 * CheckInRepository. A UI reads Model.state and calls Events, but which State changes or Outputs
 * an event causes is left to the implementation.
 */
package com.ralrovio.checkin.dashboard.settings.terminal

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.checkIn.CheckInRepository

interface TerminalSettingsComponent {
    val model: Model

    /**
     * Only user, store and organization must be passed. Every other field has a default, so a new
     * State starts with loadingTerminals true, an empty reader list, no selected or to-remove
     * reader, and every popup and busy flag false.
     */
    data class State(
        val user: User,
        val store: Store,
        val organization: Organization,
        val loadingTerminals: Boolean = true,
        val terminalReaders: List<PaymentTerminalReaderDB> = emptyList(),
        val terminalReaderSelected: PaymentTerminalReaderDB? = null,
        val terminalReaderToRemove: PaymentTerminalReaderDB? = null,
        val savingTerminal: Boolean = false,
        val showTerminalError: Boolean = false,
        val newTerminalPopup: Boolean = false,
        val deleteTerminalPopup: Boolean = false,
        val deleting: Boolean = false,
        val updating: Boolean = false
    )

    /**
     * Back, LogOut and ChangeStore are data objects that carry nothing. AccountInfo carries store
     * and user, while StatusAutomation, PrintingSettings and TerminalSettings also carry
     * organization.
     */
    sealed class Output {
        data object Back : Output()

        data object LogOut : Output()

        data object ChangeStore : Output()

        class AccountInfo(val store: Store, val user: User) : Output()

        class StatusAutomation(val store: Store, val user: User, val organization: Organization) : Output()

        class PrintingSettings(val store: Store, val user: User, val organization: Organization) : Output()

        class Success(val title: String, val message: String) : Output()

        class TerminalSettings(val store: Store, val user: User, val organization: Organization) : Output()
    }

    interface Model : Events {
        val state: Value<State>
    }

    interface Events {
        fun onBack()

        fun onLogOut()

        fun onChangeStore()

        fun onAccountInfo()

        fun onStatusAutomation()

        fun onPrintingSettings()

        fun onSaveTerminal(name: String, pairingCode: String)

        fun resetPopups()

        fun handleNewTerminalPopup(value: Boolean)

        fun handleDeleteTerminalPopup(value: Boolean)

        fun deleteTerminal()

        fun selectTeminalReader(reader: PaymentTerminalReaderDB?)

        fun handleReaderToDelete(reader: PaymentTerminalReaderDB?)

        fun updateTerminal(name: String, active: Boolean)

        fun onTerminalSettings()
    }

    interface Dependencies {
        val output: (Output) -> Unit
        val checkInRepository: CheckInRepository
    }
}
