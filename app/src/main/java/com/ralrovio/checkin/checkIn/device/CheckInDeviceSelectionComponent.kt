/*
 * Declares the contract for a check-in screen component built on Decompose, covering customer
 * lookup and editing, CSV customer import and device choice. The UI reads an observable State
 * through Model and calls the Events methods. Results reach the parent only through the output
 * callback in Dependencies, as Output values. The factory function at the end hides the
 * implementation class behind the interface.
 */
package com.ralrovio.checkin.checkIn.device

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv
import com.ralrovio.checkin.server.model.device.DeviceTypes
import java.io.File
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.logger.Logger

interface CheckInDeviceSelectionComponent {

    val model: Model

    interface Dependencies {
        val customerRepository: CustomerRepository
        /**
         * The component returns no values to its parent; it reports navigation and results by
         * invoking this callback with an Output.
         */
        val output: (Output) -> Unit
    }

    sealed class Output {
        data object Back : Output()
        /**
         * customerContactId defaults to null, so the output can be sent for a customer without a
         * contact.
         */
        class ConnectDeviceIOS(val customerId: Int, val customerContactId: Int? = null) : Output()
        class ConnectDeviceAndroid(val customerId: Int, val customerContactId: Int? = null) : Output()
        /**
         * Unlike the two connect outputs, this one also carries the chosen DeviceTypes value.
         */
        class SelectFormDevice(
            val customerId: Int,
            val deviceType: DeviceTypes,
            val customerContactId: Int? = null
        ) : Output()

        class Error(val title: String, val message: String) : Output()
        class Warning(val title: String, val message: String) : Output()
        /**
         * Reports whether drivers were found installed, so the parent can branch on that flag.
         */
        class InstallDrivers(val driversInstalled: Boolean) : Output()
        class Success(val title: String, val message: String) : Output()
    }


    /**
     * Immutable snapshot of the screen. store has no default, so every construction must supply
     * one. customerMirror defaults to the customer argument, so State(customer = c, store = s)
     * starts with both equal to c. A later copy(customer = d) keeps the old mirror, which lets the
     * two be compared.
     */
    data class State(
        val customers: List<Customer> = emptyList(),
        val customer: Customer = Customer(0, 0, "", "1", ""),
        val customerMirror: Customer = customer,
        val customerId: Int = 0,
        val enableSaveCustomer: Boolean = false,
        val emailIsValid: ErrorStatus = ErrorStatus.NONE,
        val phoneIsValid: ErrorStatus = ErrorStatus.NONE,
        val showCustomerForm: Boolean = false,
        val showDeviceOptions: Boolean = true,
        val showOtherDevicesOptions: Boolean = false,
        val showDriversNotInstalled: Boolean = false,
        val customersFiltered: List<Customer> = emptyList(),
        val loadingCustomers: Boolean = true,
        val store: Store,
        val importCustomerItems: List<CustomerItemCsv> = emptyList(),
        val invalidImportFile: Boolean = false,
        val showImportModal: Boolean = false,
        val loadingCsvData: Boolean = false,
        val importFile: File? = null,
        val fileName:String="",
        val showDownloadDialog:Boolean=false,
        val allowSubmit:Boolean = false,
        val showImportDialog:Boolean = false,
        val templateFileName:String = "Customer CSV Template.csv",
        val contactPhoneIsValid: ErrorStatus = ErrorStatus.NONE,
        val showContactFormAlert:Boolean = false,
        val skipContact:Boolean = false,
        val deviceTypeSelected:DeviceTypes? = null,
        val customerLimit:Int =20,
        val customerOffset:Int =0,
        val allowFetchData:Boolean = true,
        val totalCustomers:Int = 0,
        val enableSaveContact:Boolean = false,
        val showCustomers: Boolean = true,
        val customerCreated: Boolean = false,
        val isFileImportFailed: Boolean = false,

        )

    interface Events {
        fun onBack()
        fun onGetCustomers(value: String)
        fun onSelectCustomer(item: Customer)
        fun onChangeCustomer()
        fun onCustomerUpdate(item: Customer)
        fun onEmailError(value: ErrorStatus)
        fun onPhoneError(value: ErrorStatus)
        fun onSaveCustomer()
        fun onNoCustomerSelected()
        fun setCustomerFormState(value: Boolean)
        fun onSelectFormDevice(deviceType: DeviceTypes)
        // Suspending, so it must be called from a coroutine. It returns the driver check result to
        // the caller directly rather than only through State.
        suspend fun onInstallDrivers(): Boolean
        fun onFilterCustomer(value: String)
        fun onClearCsvData()
        fun removeInventoryItem(rowId: Int)
        fun onImportData()
        fun invalidTest()
        fun showImportModal(value: Boolean)
        fun onOpenImportDialog(value: Boolean)
        fun onShowDownloadDialog(value: Boolean)
        fun setTemplateFileName(value:String)

        // Takes parsed CSV rows as lists of cell strings; the signature allows null.
        fun onImportCsv(list: List<List<String>>?)

        fun onDownloadCsvTemplate(destinationPath:String)

        fun onContactPhoneError(value: ErrorStatus)
        fun onSkipContactAlert(skip:Boolean)

        fun fetchCustomers()

        fun onResetCustomerContact()

        fun onSaveCustomerContact()



    }

    interface Model : Events {

        /**
         * Decompose Value is observable, so the UI subscribes to it and redraws on each new State.
         */
        val state: Value<State>
    }

}

/**
 * Logger tagged with the interface's simple name.
 */
internal val logger = Logger(CheckInDeviceSelectionComponent::class.simpleName!!)

/**
 * Named like the interface, so callers build the component as if calling a constructor. stateBase
 * passes in the parent check-in component's state.
 */
fun CheckInDeviceSelectionComponent(
    context: ComponentContext,
    dependencies: CheckInDeviceSelectionComponent.Dependencies,
    stateBase: CheckInComponent.State
): CheckInDeviceSelectionComponent = CheckInDeviceSelectionComponentImpl(
    context, dependencies, stateBase
)
