/*
 * Declares the contract for the printer settings screen: a model that exposes observable State
 * together with the Events the UI calls, plus Output messages sent upward through the output
 * callback in Dependencies. UI actions call Events, and the implementation replaces State (found
 * devices, chosen printers, loading flag, policy modal visibility) and may emit Output for
 * navigation or alerts. The repositories in Dependencies supply the data it works with.
 */
package com.ralrovio.checkin.dashboard.settings.printing

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StorePrinterSettings
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.printers.PrinterDevice

interface PrintSettingsComponent {
    val model: Model

    /**
     * Model merges the read-only state stream with the event handlers, so a screen needs only this
     * one object.
     */
    interface Model : Events {
        val state: Value<State>
    }

    /**
     * Navigation outputs carry the store, user and organization that the next screen needs, while
     * Warning and Success carry only text to show.
     */
    sealed class Output {
        data object Back : Output()
        data object LogOut : Output()
        data object ChangeStore : Output()
        class AccountInfo(val store: Store, val user: User) : Output()
        class StatusAutomation(
            val store: Store,
            val user: User,
            val organization: Organization
        ) : Output()

        class PrintingSettings(
            val store: Store,
            val user: User,
            val organization: Organization
        ) : Output()

        class Warning(val title: String, val message: String) : Output()
        class Success(val title: String, val message: String) : Output()
        class TerminalSettings(
            val store: Store,
            val user: User,
            val organization: Organization
        ) : Output()
    }

    interface Events {
        fun onBack()
        fun onLogOut()
        fun onChangeStore()
        fun onAccountInfo()
        fun onStatusAutomation()
        fun onPrintingSettings()
        /**
         * This is the only suspending event, so callers must invoke it from a coroutine.
         */
        suspend fun onLookPrinters()
        fun onSetNewPrinters()
        fun onCleanSelectedPrinters()
        fun onRemovePrinter(printer: Printer)
        fun setSelectedPrinters(printers: List<PrinterDevice>)
        fun setPrinter(printer: Printer)
        fun onSaveSettings()
        fun onSetSelectedPrinter(printer: Printer)
        fun onChangeDefaultPrinter()
        /**
         * Callers that omit pdfSupport pass false.
         */
        fun onChangeTypePrinter(
            type: PrinterType,
            paperSize: PrinterPaperSize,
            pdfSupport: Boolean = false
        )

        fun onTestPrinter()
        fun onTestReceiptPrinter()
        fun onTerminalSettings()
        fun onChangePolicyContentCheckBox(value: Boolean)
        fun onChangePolicyContent(printerSettings: StorePrinterSettings)
        fun onShowPolicyContentModal()
        fun onClosePolicyContentModal(value: Boolean)
        fun onSavePrinterSettings()
    }

    interface Dependencies {
        /**
         * Receives every Output this component emits, and the parent decides what each one does.
         */
        val output: (Output) -> Unit
        val checkInRepository: CheckInRepository
        val utilRepository: UtilRepository
        val organizationRepository: OrganizationRepository
    }

    /**
     * Every field has a default, so State() builds an empty screen: blank user and store, no
     * printers found or chosen, not loading, and the modal hidden.
     */
    data class State(
        val user: User = User("", "", "", "", "", "", false, false),
        val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
        val organization: Organization = Organization(0, "", "", null, null, false, true),
        val foundPrinters: List<PrinterDevice> = listOf(),
        val selectedPrinter: Printer = Printer(
            "",
            PrinterType.NONE,
            "",
            "",
            "",
            1,
            false,
            null,
            null,
            null,
            null,
            null,
            false
        ),
        val printers: List<Printer> = listOf(),
        val selectedPrinters: List<PrinterDevice> = listOf(),
        val loading: Boolean = false,
        val storePrinterSettings: StorePrinterSettings? = null,
        val showPolicyContentModal: Boolean = false
    )
}
