/*
 * Turns user actions on the customer and device selection screen into changes to the shared
 * `impl.data` snapshot and into outputs sent through `impl.output`. Each handler reads the current
 * data, builds a modified copy and assigns it back, so a later step in the same handler sees the
 * earlier changes. Longer work such as searching, filtering, saving, importing and loading the
 * import modal runs through `impl.resumePauseLaunch` in job functions that receive `impl` and
 * sometimes this model. Customer edits are checked by `impl.onValidCustomer`, and saving starts
 * only when that check passes. The CSV path goes from template download, to parsing by
 * `impl.processDataFile`, to row review and removal, to turning the valid rows into new customers.
 */
package com.ralrovio.checkin.checkIn.device

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.CustomerType
import com.adcentral.localization.MR
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.storeCountryCode
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.csv.Csv
import com.ralrovio.installerassets.InstallerAssets
import com.ralrovio.logger.Logger

/**
 * Class for performing functional actions in the customer / device selection screen
 */
internal class CheckInDeviceSelectionComponentImplModel(
    private val impl: CheckInDeviceSelectionComponentImpl,
    private val stateBase: CheckInComponent.State
) : CheckInDeviceSelectionComponent.Model {

    /**
     * Observers see the same state object that impl exposes, so every assignment to `impl.data`
     * reaches the screen through impl.
     */
    override val state: Value<CheckInDeviceSelectionComponent.State> = impl.state

    override fun onBack() {
        impl.output(CheckInDeviceSelectionComponent.Output.Back)
    }

    /**
     * user choose type to search customer
     */
    override fun onGetCustomers(value: String) {
        // The search result does not come back from this call; the launched job reports it through
        // impl.
        impl.resumePauseLaunch { onGetCustomersJob(value, impl) }
    }

    /**
     * Triggered when user selects a Customer.
     * Fills in the Customer object, its mirror and the customer id with the given value
     */
    override fun onSelectCustomer(item: Customer) {
        // The mirror keeps the chosen values so that closing the form with
        // `setCustomerFormState(false)` can restore them after edits are thrown away.
        impl.data = impl.data.copy(
            customer = item,
            customerMirror = item,
            customerId = item.id
        )
    }

    override fun onChangeCustomer() {
        if (impl.data.customerId > 0 || impl.data.customer.id > 0) {
            impl.data = impl.data.copy(
                customer = impl.data.customer.copy(countryCode = storeCountryCode(stateBase.store))
            )
        }
        // Setting customerId to 0 marks no customer as chosen, while the customer keeps its other
        // fields with the store's country code, and the current list is shown again.
        impl.data = impl.data.copy(
            customer = impl.data.customer.copy(countryCode = storeCountryCode(stateBase.store)),
            customerId = 0,
            customers = impl.data.customers,
            showCustomers = true
        )
    }

    override fun onEmailError(value: ErrorStatus) {
        impl.data = impl.data.copy(emailIsValid = value)
        // The whole customer is checked again after each flag change; the Boolean result is not
        // used here.
        impl.onValidCustomer()
    }

    override fun onPhoneError(value: ErrorStatus) {
        // A failed phone check clears customerCreated before the new phone flag is stored.
        if (value == ErrorStatus.FAIL) impl.data = impl.data.copy(customerCreated = false)
        impl.data = impl.data.copy(phoneIsValid = value)
        impl.onValidCustomer()
    }

    override fun onCustomerUpdate(item: Customer) {
        impl.data = impl.data.copy(
            customer = item
        )
        impl.onValidCustomer()
    }

    override fun onSaveCustomer() {
        // When validation fails, no save job is launched and nothing is sent.
        if (impl.onValidCustomer()) {
            impl.resumePauseLaunch {
                onSaveCustomerJob(impl, this@CheckInDeviceSelectionComponentImplModel)
            }
        }
    }

    override fun onNoCustomerSelected() =
        impl.output(
            CheckInDeviceSelectionComponent.Output.Warning(
                MR.strings.missing_info.localized(),
                MR.strings.select_customer.localized()
            )
        )

    override fun setCustomerFormState(value: Boolean) {
        // Closing the form puts back the mirrored customer and drops unsaved edits; opening it
        // leaves the customer unchanged.
        if (value.not())
            impl.data = impl.data.copy(customer = impl.data.customerMirror)
        impl.data = impl.data.copy(showCustomerForm = value)
    }

    override fun onSelectFormDevice(deviceType: DeviceTypes) {
        // The chosen type waits in state while the contact alert asks whether to go on.
        impl.data = impl.data.copy(deviceTypeSelected = deviceType, showContactFormAlert = true)
    }

    override suspend fun onInstallDrivers(): Boolean {
        // Bonjour and Apple Mobile Device Support are installed only when their check reports them
        // missing.
        if (!InstallerAssets.bonjourInstalled()) InstallerAssets.installBonjour()
        if (!InstallerAssets.appleMobileDeviceSupportInstalled()) InstallerAssets.installAppleMobileDeviceSupport()

        // The driver check alone decides the result: if it returns false, showDriversNotInstalled
        // becomes true, InstallDrivers(false) is sent and false is returned.
        val assets = InstallerAssets.driversInstalled()
        impl.data = impl.data.copy(
            showDriversNotInstalled = assets.not()
        )
        impl.output(
            CheckInDeviceSelectionComponent.Output.InstallDrivers(assets)
        )

        return assets
    }

    override fun onFilterCustomer(value: String) {
        // The list is hidden first; an empty filter shows the current list again right away, and
        // any other text starts a filter job that also gets the store state.
        impl.data = impl.data.copy(showCustomers = false)
        if (value.isEmpty()) {
            impl.data = impl.data.copy(
                customers = impl.data.customers,
                showCustomers = true
            )
        } else impl.resumePauseLaunch {
            onFilterCustomerJob(impl, value, stateBase)
        }
    }

    override fun onClearCsvData() {
        // The data fields are reset first, and then impl clears its own file.
        impl.data = impl.data.copy(
            importCustomerItems = emptyList(),
            invalidImportFile = false,
            importFile = null,
            fileName = ""
        )
        impl.clearCsvFile()
    }

    override fun removeInventoryItem(rowId: Int) {
        // Every row with that rowId is removed, and allowSubmit follows what is left: removing the
        // only row leaves an empty list and sets allowSubmit to false.
        val inventoryItems =
            impl.data.importCustomerItems.filter { it.rowId != rowId }
        impl.data = impl.data.copy(
            importCustomerItems = inventoryItems,
            allowSubmit = inventoryItems.isNotEmpty()
        )
    }

    override fun onImportData() {
        // Only rows marked itemValid are imported; with none of them, or with store id 0, the
        // lambda ends the import, sends an error and then the method returns.
        val rowsToImport = impl.data.importCustomerItems.filter { it.itemValid }
        if (rowsToImport.isEmpty() || impl.data.store.id == 0) return {
            impl.onImportEnds()
            impl.output(
                CheckInDeviceSelectionComponent.Output.Error(
                    MR.strings.data_import_error.localized(),
                    MR.strings.cant_import_data.localized()
                )
            )
        }()

        // Each row becomes a new customer with id 0 in the current store; a row with no customer
        // type throws IllegalStateException.
        val customers = rowsToImport.map { customer ->

            val type = customer.customerType ?: error("Required value was null.")
            Customer(
                id = 0,
                storeId = impl.data.store.id,
                name = customer.name,
                countryCode = customer.countryCode,
                phoneNumber = customer.phoneNumber,
                email = customer.emailAddress,
                customerType = type,
                address = customer.address,

                individualIdNo = if (type == CustomerType.INDIVIDUAL) customer.idNumber else null,
                businessVatNo = if (type == CustomerType.BUSINESS) customer.taxVatNumber else null
            )
        }

        // The modal closes and the loading flag is set before the job starts, so the screen shows
        // the loading state while it runs.
        impl.data = impl.data.copy(
            showImportModal = false,
            loadingCsvData = true
        )

        var bContinue: MutableState<Boolean> = mutableStateOf(true)

        // If the launch call throws, the import is ended the same way as an empty import, and the
        // loading flag is also cleared.
        try {
            impl.resumePauseLaunch {
                onImportDataJob(customers, bContinue, impl, this@CheckInDeviceSelectionComponentImplModel)
            }
        } catch (t: Throwable) {
            // The warning is logged only when WARN is at or above the logger's minimum level.
            if (Logger.Level.WARN >= Logger.minLogLevel) {
                logger.log(Logger.Level.WARN, logger.tag, t, null)
            }
            impl.output(
                CheckInDeviceSelectionComponent.Output.Error(
                    MR.strings.data_import_error.localized(),
                    MR.strings.cant_import_data.localized()
                )
            )
            impl.onImportEnds()
            impl.data = impl.data.copy(
                loadingCsvData = false
            )
        }
    }

    override fun invalidTest() {
        // Each call flips the invalid-file flag, so two calls leave it as it was.
        impl.data = impl.data.copy(invalidImportFile = impl.data.invalidImportFile.not())
    }

    override fun showImportModal(value: Boolean) {
        impl.data = impl.data.copy(
            showImportModal = value
        )
        // Closing the modal also clears all CSV data through onClearCsvData; opening it launches
        // the job that prepares the modal.
        if (value.not()) {
            onClearCsvData()
        } else impl.resumePauseLaunch {
            showImportModalJob(impl)
        }
    }

    override fun onOpenImportDialog(value: Boolean) {
        impl.data = impl.data.copy(showImportDialog = value)
    }

    override fun onShowDownloadDialog(value: Boolean) {
        impl.data = impl.data.copy(showDownloadDialog = value)
    }

    override fun setTemplateFileName(value: String) {
        impl.data = impl.data.copy(templateFileName = value)
    }

    override fun onImportCsv(list: List<List<String>>?) {
        // The parsed rows, which may be null, are handed to impl inside a launched job.
        impl.resumePauseLaunch { impl.processDataFile(list) }
    }

    override fun onDownloadCsvTemplate(destinationPath: String) {
        // The template named here is saved from the resources path to the chosen destination.
        val success = Csv.saveCsvFromResources(
            Resources.path,
            destinationPath,
            "Customer CSV Template.csv"
        )

        // Only a result of exactly 1 counts as success; any other value sends the download error.
        if (success == 1) {
            impl.output(
                CheckInDeviceSelectionComponent.Output.Success(
                    MR.strings.download_successful_yes.localized(),
                    MR.strings.saved_to_use.localized()
                )
            )
        } else {
            impl.output(
                CheckInDeviceSelectionComponent.Output.Error(
                    MR.strings.download_error.localized(),
                    MR.strings.failed_to_download.localized()
                )
            )
        }
    }

    override fun onResetCustomerContact() {
       TODO("Not yet implemented")
    }

    override fun onContactPhoneError(value: ErrorStatus) {
        // Unlike onPhoneError, this only stores the flag and runs no customer validation.
        impl.data = impl.data.copy(contactPhoneIsValid = value)
    }

    override fun onSaveCustomerContact() {
        TODO("Not yet implemented")
    }

    override fun onSkipContactAlert(skip: Boolean) {
        // Either answer hides the alert; when skipping, the outputs carry customer.id and not
        // customerId, and declining also clears the waiting type so it is not reused.
        if (skip) {
            impl.data = impl.data.copy(showContactFormAlert = false)
            // A manual-form type forwards the customer id and that type; Android connects an
            // Android phone, and iPhone or no type an iPhone.
            if (impl.data.deviceTypeSelected !in listOf(null, DeviceTypes.IPHONE, DeviceTypes.ANDROID))
                impl.output(
                    CheckInDeviceSelectionComponent.Output.SelectFormDevice(
                        impl.data.customer.id,
                        impl.data.deviceTypeSelected!!
                    )
                )
            else if (impl.data.deviceTypeSelected == DeviceTypes.ANDROID)
                impl.output(
                    CheckInDeviceSelectionComponent.Output.ConnectDeviceAndroid(
                        impl.data.customer.id
                    )
                )
            else impl.output(
                CheckInDeviceSelectionComponent.Output.ConnectDeviceIOS(
                    impl.data.customer.id
                )
            )
        } else impl.data = impl.data.copy(showContactFormAlert = false, deviceTypeSelected = null)
    }

    /**
     * Moves the customer page offset forward and loads the next customers
     */
    override fun fetchCustomers() {
        // The offset moves by 20 rows on each call, so 0 becomes 20 and then 40.
        impl.data = impl.data.copy(customerOffset = impl.data.customerOffset + 20)
        impl.getCustomers()
    }

}
