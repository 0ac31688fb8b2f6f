/*
 * Backs the printing settings screen. It holds one State in a MutableValue, exposes it through the
 * model, and replaces it with a copy on every user action. Changes to the printer list (adding
 * found devices, removing, saving edits, changing the default) are persisted through
 * utilRepository.setPrinterSettings and then mirrored into state. Store-level policy settings go
 * through organizationRepository. Navigation actions only emit an Output built from the store,
 * user and organization in state. init sets those three at once, then loads store settings and
 * saved printers, scans for devices and picks a starting selection inside resumePauseLaunch.
 */
package com.ralrovio.checkin.dashboard.settings.printing

import androidx.compose.runtime.mutableStateOf
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StorePrinterSettings
import com.adcentral.client.model.core.User
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.printers.PrinterDevice
import com.ralrovio.printers.Printers
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Delegation to context and dependencies lets their members (such as the repositories used below)
 * be called unqualified.
 */
internal class PrintSettingsComponentImpl(
    user: User,
    store: Store,
    organization: Organization,
    context: ComponentContext,
    dependencies: PrintSettingsComponent.Dependencies,
) : PrintSettingsComponent, ComponentContext by context, PrintSettingsComponent.Dependencies by dependencies {

    /**
     * The model hands out this same Value, so every assignment made through data is what observers
     * see.
     */
    private val state = MutableValue(PrintSettingsComponent.State())

    /**
     * Each data = data.copy(...) reads the state current at that moment. Fields that another
     * handler wrote while a coroutine was suspended are kept, except the ones the copy sets.
     */
    private var data: PrintSettingsComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model: PrintSettingsComponent.Model = object : PrintSettingsComponent.Model {
        // Exposed only as a read-only Value, so the UI can observe state but changes go through
        // the handlers below.
        override val state: Value<PrintSettingsComponent.State> = this@PrintSettingsComponentImpl.state

        // Back, LogOut and ChangeStore carry no data. The other navigation outputs take store,
        // user and organization from state, where init puts them before any loading starts.
        override fun onBack() {
            output(PrintSettingsComponent.Output.Back)
        }

        override fun onLogOut() {
            output(PrintSettingsComponent.Output.LogOut)
        }

        override fun onChangeStore() {
            output(PrintSettingsComponent.Output.ChangeStore)
        }

        // AccountInfo carries only store and user. The other navigation outputs also pass the
        // organization.
        override fun onAccountInfo() {
            output(
                PrintSettingsComponent.Output.AccountInfo(
                    store = data.store,
                    user = data.user,
                ),
            )
        }

        override fun onStatusAutomation() {
            output(
                PrintSettingsComponent.Output.StatusAutomation(
                    store = data.store,
                    user = data.user,
                    organization = data.organization,
                ),
            )
        }

        override fun onPrintingSettings() {
            output(
                PrintSettingsComponent.Output.PrintingSettings(
                    store = data.store,
                    user = data.user,
                    organization = data.organization,
                ),
            )
        }

        override suspend fun onLookPrinters() {
            // Replaces the discovered-device list with the result of a fresh scan. The function
            // suspends until that scan returns.
            data = data.copy(foundPrinters = Printers.lookPrinters(true))
        }

        override fun onSetNewPrinters() {
            // Devices picked in the discovery list are matched by id against the saved printers
            // only, and those already saved are skipped. Each new entry starts as type NONE, with
            // one copy, not default, every print option off and the device name as its alias.
            val list = mutableListOf<Printer>()
            data.selectedPrinters.forEach { d ->
                if (data.printers.none { it.id == d.id }) {
                    list.add(
                        Printer(
                            id = d.id,
                            type = PrinterType.NONE,
                            name = d.name,
                            manufacturer = d.manufacturer,
                            alias = d.name,
                            printNumber = 1,
                            default = false,
                            printAfterCheckIn = false,
                            includePassword = false,
                            includeIssues = false,
                            printDeviceIdentifier = false,
                            pdfSupport = d.pdfSupport,
                        ),
                    )
                }
            }
            // New printers are appended after the saved ones, so existing entries keep their
            // positions. The full list is persisted before state changes.
            val printers = data.printers + list
            utilRepository.setPrinterSettings(printers)
            // The first newly added printer becomes the selection (none new, e.g. all already saved: it stays).
            data = data.copy(printers = printers, selectedPrinters = emptyList(), selectedPrinter = list.firstOrNull() ?: data.selectedPrinter)
        }

        override fun onCleanSelectedPrinters() {
            data = data.copy(selectedPrinters = emptyList())
        }

        // Rebuilds the list without the printer whose id matches. If the removed printer was
        // default, the first remaining printer of its type is promoted, unless a default of that
        // type was already added earlier in the loop. Example: removing default A (type X) from
        // [A, B(X), C(X)] gives [B default, C unchanged].
        override fun onRemovePrinter(printer: Printer) {
            val list = mutableListOf<Printer>()
            data.printers.forEach {
                if (printer.id != it.id) {
                    if (printer.default && it.type == printer.type) {
                        if (list.none { i -> i.type == it.type && i.default }) {
                            list.add(it.copy(default = true))
                        } else {
                            list.add(it)
                        }
                    } else {
                        list.add(it)
                    }
                }
            }
            utilRepository.setPrinterSettings(list)
            data = data.copy(
                selectedPrinter = if (list.isNotEmpty()) {
                    list[0]
                } else {
                    Printer(
                        id = "",
                        type = PrinterType.NONE,
                        name = "",
                        manufacturer = "",
                        alias = "",
                        printNumber = 1,
                        default = false,
                    )
                },
                printers = list,
            )
        }

        override fun setSelectedPrinters(printers: List<PrinterDevice>) {
            data = data.copy(selectedPrinters = printers)
        }

        // Has the same effect as onSetSelectedPrinter. Neither one persists anything: the
        // selection reaches storage only through onSaveSettings or onChangeDefaultPrinter.
        override fun setPrinter(printer: Printer) {
            data = data.copy(selectedPrinter = printer)
        }

        // Writes the edited selection over the saved entry with the same id. Every editable field
        // comes from the selection, while id and manufacturer come from the saved entry. If no
        // saved printer has that id, the list is persisted unchanged and Success is still emitted.
        override fun onSaveSettings() {
            val printer = data.selectedPrinter
            val list = mutableListOf<Printer>()

            data.printers.forEach {
                if (printer.id == it.id) {
                    list.add(
                        Printer(
                            id = it.id,
                            type = printer.type,
                            name = printer.name,
                            manufacturer = it.manufacturer,
                            alias = printer.alias,
                            printNumber = printer.printNumber,
                            default = printer.default,
                            printAfterCheckIn = printer.printAfterCheckIn,
                            includePassword = printer.includePassword,
                            includeIssues = printer.includeIssues,
                            printDeviceIdentifier = printer.printDeviceIdentifier,
                            paperSize = printer.paperSize,
                            pdfSupport = printer.pdfSupport,
                        ),
                    )
                } else {
                    list.add(it)
                }
            }
            utilRepository.setPrinterSettings(list)
            data = data.copy(
                selectedPrinter = printer,
                printers = list,
            )
            output(
                PrintSettingsComponent.Output.Success(
                    title = MR.strings.printers_saved.localized(),
                    message = MR.strings.settings_printing_printers_saved.localized(),
                ),
            )
        }

        override fun onSetSelectedPrinter(printer: Printer) {
            data = data.copy(selectedPrinter = printer)
        }

        // The saved entry with the selection's id is replaced by the whole selection, so any
        // unsaved edits in it are persisted too. Every other printer of the selection's type loses
        // its default flag, and printers of other types keep theirs.
        override fun onChangeDefaultPrinter() {
            val list = mutableListOf<Printer>()
            val printer = data.selectedPrinter.copy(default = true)
            data.printers.forEach {
                if (it.id == data.selectedPrinter.id) {
                    list.add(printer)
                } else if (it.type == data.selectedPrinter.type) {
                    list.add(it.copy(default = false))
                } else {
                    list.add(it)
                }
            }
            utilRepository.setPrinterSettings(list)
            data = data.copy(
                selectedPrinter = printer,
                printers = list,
            )
        }

        // Changes only the selection in state; nothing is persisted here. The selection becomes
        // default when no saved printer of the new type is default yet, and the four print options
        // are reset to null. Example: switching to a type with no saved default gives default =
        // true.
        override fun onChangeTypePrinter(type: PrinterType, paperSize: PrinterPaperSize, pdfSupport: Boolean) {
            val printer = data.selectedPrinter
            onSetSelectedPrinter(
                printer.copy(
                    type = type,
                    default = data.printers.any { it.type == type && it.default }.not(),
                    paperSize = paperSize,
                    printAfterCheckIn = null,
                    includePassword = null,
                    includeIssues = null,
                    printDeviceIdentifier = null,
                    pdfSupport = pdfSupport,
                ),
            )
        }

        override fun onTestPrinter() {
            // Sample check-in used for the test print
            val iosId = "129D930GJR1D"
            val date = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            // Hour and minute are not zero-padded, so 9:05 is printed as 9:5.
            val time = "${date.hour}:${date.minute}"
            val customer = Customer(
                id = 0,
                name = "Sample Customer",
                phoneNumber = "5550100000",
                email = "sample.customer@mail.example",
                countryCode = "+1",
            )
            val store = Store(
                id = 0,
                organizationId = 0,
                name = "REPAIR STORE NAME",
                address = "100 Sample St",
                address2 = "500",
                cityName = "Seattle",
                stateName = "Washington",
                postalCode = "20171",
                phoneNumber = "5550100001",
                email = "",
            )
            val info = DeviceBasicInfo(
                color = "SPACE_GRAY".replace("_", " "),
                imei = "1929365920390412",
                brand = "Apple",
                modelName = "iphone 12 pro max",
            )
            val issues = listOf("- FACE ID", "No power", "Charging port is damaged")
            // The sample password is included only when the selected printer's includePassword is
            // exactly true; null counts as off.
            val obj = PrintInfoModel(
                id = iosId,
                date = "${date.date} - $time",
                customer = customer,
                store = store,
                basicInfo = info,
                issues = issues,
                comments = "No power",
                accessories = "Case,Headphones,Charging Cable,Other: Wallet",
                password = if (data.selectedPrinter.includePassword == true) "230294" else "",
                assetLocation = "shelf2",
                barCode = iosId,
            )

            // The scan and the print run inside resumePauseLaunch and read data.selectedPrinter
            // again there. A selection changed before the scan returns is the one tested, while
            // obj keeps the password choice made at tap time.
            resumePauseLaunch {
                val foundPrinter = Printers.lookPrinters().firstOrNull { it.id == data.selectedPrinter.id }
                // A PDF-type printer passes only when the found device reports connected. Any
                // other type passes once a device with the selection's id is found, connected or
                // not. A device that isn't found always fails.
                val isPass = foundPrinter?.let {
                    if (foundPrinter.connected && data.selectedPrinter.type == PrinterType.PDF) {
                        true
                    } else if (data.selectedPrinter.type == PrinterType.PDF) {
                        false
                    } else {
                        true
                    }
                } ?: false

                // When the check fails, the user gets a Warning output instead of a print.
                if (foundPrinter != null && isPass) {
                    Printers.printWithSettings(obj, data.selectedPrinter)
                } else {
                    output(
                        PrintSettingsComponent.Output.Warning(
                            title = MR.strings.printer_issue_detected.localized(),
                            message = MR.strings.printer_not_conntected.localized(),
                        ),
                    )
                }
            }
        }

        // Unlike onTestPrinter, this requires connected for every type. It sends only the
        // selection to Printers.testPrinter, with no sample check-in.
        override fun onTestReceiptPrinter() {
            resumePauseLaunch {
                val foundPrinter = Printers.lookPrinters().firstOrNull { it.id == data.selectedPrinter.id }
                val isPass = foundPrinter?.connected ?: false

                if (foundPrinter != null && isPass) {
                    Printers.testPrinter(data.selectedPrinter)
                } else {
                    output(
                        PrintSettingsComponent.Output.Warning(
                            title = MR.strings.printer_issue_detected.localized(),
                            message = MR.strings.printer_not_conntected.localized(),
                        ),
                    )
                }
            }
        }

        override fun onTerminalSettings() {
            output(
                PrintSettingsComponent.Output.TerminalSettings(
                    store = data.store,
                    user = data.user,
                    organization = data.organization,
                ),
            )
        }

        // The flag is applied locally at once. While the settings are still null, before init has
        // loaded them, the copy stays null. On true, the store's settings are fetched again and
        // replace the local ones with policyContent forced to true, and the modal opens. On false
        // nothing is saved here.
        override fun onChangePolicyContentCheckBox(value: Boolean) {
            data = data.copy(
                storePrinterSettings = data.storePrinterSettings?.copy(
                    policyContent = value,
                ),
            )

            if (value) {
                resumePauseLaunch {
                    val s = organizationRepository.getStore(store.id)?.printerSettings
                    data = data.copy(
                        storePrinterSettings = (s ?: StorePrinterSettings(storeId = store.id, policyContent = false))
                            .copy(policyContent = true),
                        showPolicyContentModal = true,
                    )
                }
            }
        }

        override fun onChangePolicyContent(printerSettings: StorePrinterSettings) {
            data = data.copy(storePrinterSettings = printerSettings)
        }

        // Reloads the store's settings, replacing any unsaved local edits. If the store or its
        // settings are missing, a new object with policyContent false is used.
        override fun onShowPolicyContentModal() {
            resumePauseLaunch {
                val s = organizationRepository.getStore(store.id)?.printerSettings
                data = data.copy(
                    storePrinterSettings = (s ?: StorePrinterSettings(storeId = store.id, policyContent = false)),
                    showPolicyContentModal = true,
                )
            }
        }

        // The value argument is ignored. Closing keeps the edited settings in state without saving
        // them.
        override fun onClosePolicyContentModal(value: Boolean) {
            data = data.copy(showPolicyContentModal = false)
        }

        // Saves only when settings are present, and closes the modal only after the repository
        // call returns. With null settings the modal stays open.
        override fun onSavePrinterSettings() {
            resumePauseLaunch {
                data.storePrinterSettings?.let {
                    organizationRepository.createOrUpdateStorePrinterSettings(it)
                    data = data.copy(showPolicyContentModal = false)
                }
            }
        }
    }

    /**
     * These three fields are set synchronously, before the coroutine below, so the navigation
     * outputs have them immediately.
     */
    init {
        data = data.copy(
            user = user,
            store = store,
            organization = organization,
        )

        resumePauseLaunch {
            data = data.copy(loading = true)
            val s = organizationRepository.getStore(store.id)
            val storePrinterSettings = s?.printerSettings ?: StorePrinterSettings(storeId = store.id, policyContent = false)
            val printers = utilRepository.getPrinterSettings()

            // Discovery depends on the OS. On Windows, the saved printers are passed to
            // Printers.updatePrintersWindows; elsewhere a plain scan runs.
            data = data.copy(
                foundPrinters = if (Environment.os != OS.WINDOWS) {
                    Printers.lookPrinters()
                } else {
                    Printers.updatePrintersWindows(printers)
                },
                printers = printers,
                // Settings the policy switch loaded (and maybe edited) while this load ran are kept.
                storePrinterSettings = data.storePrinterSettings ?: storePrinterSettings,
            )
            data = data.copy(loading = false)

            // The first saved printer becomes the selection. It is marked default when no saved
            // printer of its type is default; otherwise it keeps its own flag. Example: [A(X),
            // B(X, default)] keeps A non-default, while [A(X), B(Y, default)] selects A as
            // default. This flag lives only in state until saved. With no saved printers, the
            // selection keeps State's initial value.
            if (printers.isNotEmpty()) {
                val selectedPrinter = mutableStateOf(printers[0])
                val pr = selectedPrinter.value
                selectedPrinter.value = pr.copy(
                    default = if (printers.any { it.type == selectedPrinter.value.type && it.default }) {
                        selectedPrinter.value.default
                    } else {
                        true
                    },
                )
                data = data.copy(
                    selectedPrinter = selectedPrinter.value,
                )
            }
        }
    }
}
