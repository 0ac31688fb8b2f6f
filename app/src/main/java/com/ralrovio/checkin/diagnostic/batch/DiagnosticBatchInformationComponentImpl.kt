/*
 * Runs the diagnostic batch-information screen. At creation it loads the saved device automations
 * and asks the server for batch statuses. The user can search for a vendor, pick one, or create
 * and edit one, and the code checks the vendor and batch fields as they change. A new device batch
 * is created only after a lookup confirms that the vendor has no batch with the same PO number.
 * All screen state sits in one MutableValue that the model exposes. Handlers change it by writing
 * a copy through data, and server failures become Output.Error with a localized title and the
 * server message, or an empty string.
 */
package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.util.storeCountryCode
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.server.model.diagnostic.BatchByPoNumberRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusesResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchResult
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchResult
import com.ralrovio.checkin.server.model.vendor.Vendor
import com.ralrovio.checkin.server.model.vendor.VendorCreateRequest
import com.ralrovio.checkin.server.model.vendor.VendorResult
import com.ralrovio.checkin.server.model.vendor.VendorsResult
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.checkin.diagnostic.batch.DiagnosticBatchInformationComponent.Output

/**
 * Members used below without a receiver, such as the repositories, come from the implemented
 * interface or from the delegated context and dependencies.
 */
class DiagnosticBatchInformationComponentImpl
/**
 * stateBase supplies the store, and its verifiedId() is the store id sent with the status,
 * vendor-search, vendor-create and batch-create requests.
 */
internal constructor(
    context: ComponentContext,
    dependencies: DiagnosticBatchInformationComponent.Dependencies,
    stateBase: DiagnosticComponent.State
) : DiagnosticBatchInformationComponent,
    ComponentContext by context,
    DiagnosticBatchInformationComponent.Dependencies by dependencies {

    // Assigned once, at the end of init, so it is set only after state and the startup loads
    // exist.
    override val model: DiagnosticBatchInformationComponent.Model
    // The single state holder for the screen; it starts from a default State.
    private val state = MutableValue(DiagnosticBatchInformationComponent.State())
    // Reading gives the current snapshot and writing replaces state.value. Each change must
    // therefore be read, then copied, then written back, or fields set by another handler are
    // lost.
    private var data: DiagnosticBatchInformationComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    // Automations are read before the status request is started, so allDeviceAutomations is
    // already filled by the time a batch save appends to it.
    init {
        findAllDeviceAutomations()
        resumePauseLaunch {
            // A successful result stores the statuses that onSaveBatch reads later. On error,
            // statuses keeps its previous value and an error is emitted.
            when (val res = diagnosticRepository.getBatchStatuses(stateBase.store.verifiedId())) {
                is BatchStatusesResult.Success -> data =
                    data.copy(statuses = res.batchStatuses)

                is BatchStatusesResult.Error -> output(
                    Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = res.data?.message ?: ""
                    )
                )
            }
        }
        // Each callback works on the shared data property, so the UI sees a change as soon as it
        // is written.
        model = object : DiagnosticBatchInformationComponent.Model {
            // Exposes the same MutableValue object rather than a copy of its value.
            override val state = this@DiagnosticBatchInformationComponentImpl.state

            override fun onBack() {
                output(Output.Back)
            }

            // The server is searched only for two or more characters. Typing "A" clears the
            // suggestions, while "Ac" sends the store id, "Ac" and 0 to vendorRepository.search.
            override fun onVendorValueChange(value: String) { resumePauseLaunch {
                if (value.length > 1) {
                    when (val result = vendorRepository.search(
                            stateBase.store.verifiedId(),
                            value,
                            0
                        )
                    ) {
                        is VendorsResult.Success -> {
                            // Each found Vendor becomes a SearchItem with its id, name, phone
                            // fields and email; title keeps its default.
                            val items: ArrayList<SearchItem> = arrayListOf()
                            result.vendors.forEach {
                                items.add(
                                    SearchItem(
                                        id = it.id,
                                        name = it.name,
                                        mobilePhoneCode = it.mobilePhoneCode,
                                        mobilePhoneNumber = it.mobilePhoneNumber,
                                        email = it.email
                                    )
                                )
                            }
                            data =
                                data.copy(
                                    vendors = items
                                )
                        }

                        is VendorsResult.Error -> output(
                            Output.Error(
                                title = MR.strings.unexpected_error.localized(),
                                message = result.data?.message ?: ""
                            )
                        )
                    }
                } else {
                    // One character or an empty field removes any previous suggestions instead of
                    // searching.
                    data =
                        data.copy(vendors = emptyList())
                }
            } }

            // Resets to a blank vendor. vendorId 0 makes the next onSaveVendor create a vendor
            // rather than update one, and both the selection and the new vendor get the store's
            // country phone code.
            override fun onChangeVendor() {
                data = this@DiagnosticBatchInformationComponentImpl.data.copy(
                    vendorId = 0,
                    vendors = emptyList(),
                    selectedVendor = SearchItem(
                        mobilePhoneCode = storeCountryCode(stateBase.store),
                        title = "Vendor"
                    ),
                    vendor = Vendor(mobilePhoneCode = storeCountryCode(stateBase.store))
                )
            }

            // Only toggles whether the vendor form is shown; it does not validate anything.
            override fun setVendorFormState(value: Boolean) {
                data = data.copy(showVendorForm = value)
            }

            // Loads the full vendor record for editing. The form opens only when the load
            // succeeds, so a failed load emits an error and leaves the form as it was.
            override fun setSelectVendor(id: Int) { resumePauseLaunch {
                val result = vendorRepository.get(vendorId = id)
                when (result) {
                    is VendorResult.Error -> output(
                        Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = result.data?.message ?: ""
                        )
                    )

                    is VendorResult.Success -> {
                        data =
                            data.copy(vendor = result.vendor)
                        setVendorFormState(true)
                    }
                }
            } }

            // Selecting sets vendorId for the later batch request, clears the suggestions and
            // relabels the item "Vendor". data.vendor is not changed here.
            override fun onSelectVendor(item: SearchItem) {
                val vendorName = item.copy(title = "Vendor")
                data = this@DiagnosticBatchInformationComponentImpl.data.copy(
                    vendorId = item.id,
                    vendors = emptyList(),
                    selectedVendor = vendorName,
                )
            }

            // The status is stored first so that onValidVendor reads the new value when it
            // recomputes enableSaveVendor.
            override fun onEmailError(value: ErrorStatus) {
                data = data.copy(emailIsValid = value)
                onValidVendor()
            }

            // Same order as for email: store the phone status, then recompute the save flag.
            override fun onPhoneError(value: ErrorStatus) {
                data = data.copy(phoneIsValid = value)
                onValidVendor()
            }

            // Every edit to the vendor form replaces the whole vendor and rechecks it.
            override fun onVendorUpdate(item: Vendor) {
                data = data.copy(vendor = item)
                onValidVendor()
            }

            // The same check that drives enableSaveVendor runs again here, so a call with invalid
            // fields sends nothing to the server.
            override fun onSaveVendor() {
                if (onValidVendor()) {
                    resumePauseLaunch {
                        when (
                            val result = when (data.vendorId > 0) {
                                true -> vendorRepository.update(
                                    vendor = data.vendor
                                )

                                else -> vendorRepository.create(
                                    vendor = VendorCreateRequest(
                                        storeId = stateBase.store.verifiedId(),
                                        name = data.vendor.name,
                                        mobilePhoneCode = data.vendor.mobilePhoneCode,
                                        mobilePhoneNumber = data.vendor.mobilePhoneNumber,
                                        contactName = data.vendor.contactName,
                                        email = data.vendor.email
                                    )
                                )
                            }
                        ) {
                            is VendorResult.Success -> {
                                // Routing the saved vendor through onSelectVendor makes the id
                                // returned by the server the selection that onSaveBatch sends.
                                onSelectVendor(
                                    item = SearchItem(
                                        id = result.vendor.id,
                                        name = result.vendor.name,
                                        mobilePhoneCode = result.vendor.mobilePhoneCode,
                                        mobilePhoneNumber = result.vendor.mobilePhoneNumber,
                                        email = result.vendor.email,
                                        title = "Vendor"
                                    )
                                )
                                // The form closes only after success, so on error the user's input
                                // stays in the form.
                                setVendorFormState(false)
                                // Uses the requester registered through setFocusRequester to move
                                // focus back once the form is gone.
                                data.textFieldFocusRequester.requestFocus()
                            }

                            is VendorResult.Error -> output(
                                Output.Error(
                                    title = MR.strings.unexpected_error.localized(),
                                    message = result.data?.message ?: ""
                                )
                            )
                        }
                    }
                }
            }

            // Stores the purchase-date status, then recomputes enableSaveBatch.
            override fun onDatePurchaseValidation(value: ErrorStatus) {
                data = data.copy(datePurchaseIsValid = value)
                onValidBatch()
            }

            // Stores the arrival-date status, then recomputes enableSaveBatch.
            override fun onDateArrivalValidation(value: ErrorStatus) {
                data = data.copy(dateArrivalIsValid = value)
                onValidBatch()
            }

            // Any batch edit resets poNumberIsValid to NONE, which clears a duplicate-PO mark from
            // an earlier save until the next save checks again.
            override fun onBatchUpdate(deviceBatch: DeviceBatch) {
                data = data.copy(
                    deviceBatch = deviceBatch,
                    poNumberIsValid = ErrorStatus.NONE
                )
                onValidBatch()
            }

            // step can only become 1 when onValidBatch returns true, so the server calls run only
            // for a batch that passes validation.
            override fun onSaveBatch() {
                var step = 0
                if (onValidBatch()) {
                    step++
                }
                if (step != 0) {
                    resumePauseLaunch {
                        // A batch with the same PO number for this vendor must not be created twice
                        when (
                            val batchResult = diagnosticRepository.findBatchByVendorPoNumber(
                                request = BatchByPoNumberRequest(
                                    vendorId = data.vendorId,
                                    poNumber = data.deviceBatch.poNumber
                                )
                            )
                        ) {
                            is FindDeviceBatchResult.Success -> if (batchResult.deviceBatch != null) {
                                // A vendor that already has this PO number marks the field FAIL
                                // and stops before the create request; no output is emitted.
                                data = data.copy(poNumberIsValid = ErrorStatus.FAIL)
                                return@resumePauseLaunch
                            }

                            is FindDeviceBatchResult.Error -> return@resumePauseLaunch
                        }

                        // The new batch takes the first loaded status; a store with no statuses
                        // yet (or whose status request failed) creates it with none (id 0).
                        when (
                            val result =
                                diagnosticRepository.createBatch(
                                    batch = BatchCreateRequest(
                                        storeId = stateBase.store.verifiedId(),
                                        vendorId = data.vendorId,
                                        poNumber = data.deviceBatch.poNumber,
                                        trackingNumber = data.deviceBatch.trackingNumber,
                                        purchasedNumber = data.deviceBatch.purchasedNumber,
                                        purchaseDate = data.deviceBatch.purchaseDate,
                                        arrivalDate = data.deviceBatch.arrivalDate,
                                        statusId = data.statuses.firstOrNull()?.id ?: 0
                                    )
                                )
                        ) {
                            is DeviceBatchResult.Error -> output(
                                Output.Error(
                                    title = MR.strings.unexpected_error.localized(),
                                    message = result.data?.message ?: ""
                                )
                            )

                            is DeviceBatchResult.Success -> {
                                // The automation settings are stored under the new batch id before
                                // Success is emitted.
                                saveDeviceAutomationsForBatch(batchId = result.deviceBatch.id)
                                // The three flags are null when no automation settings were chosen
                                // for this batch.
                                output(
                                    Output.Success(
                                        batchId = result.deviceBatch.id,
                                        activateWhenConnect = data.deviceAutomationsForBatch?.activateWhenConnect,
                                        factoryResetAfterDiagnostic = data.deviceAutomationsForBatch?.factoryResetAfterDiagnostic,
                                        printAfterDiagnostic = data.deviceAutomationsForBatch?.printAfterDiagnostic
                                    )
                                )
                            }
                        }
                    }
                }
            }

            // Stored in state so that onSaveVendor can focus this field later.
            override fun setFocusRequester(value: FocusRequester) {
                data = data.copy(textFieldFocusRequester = value)
            }

            // Only records the choice; it is persisted with the batch id by
            // saveDeviceAutomationsForBatch after a batch is created.
            override fun onSetDeviceAutomationsSettings(deviceAutomations: DeviceAutomations) {
                setDeviceAutomationsForBatch(deviceAutomations)
            }
        }
    }

    // Returns validity and also writes enableSaveVendor. The check needs a non-empty email, name,
    // phone code and phone number, a number of 7 to 15 characters and no FAIL status for email or
    // phone. A number "123456" (6 characters) fails, while "1234567" passes. contactName is not
    // checked.
    private fun onValidVendor(): Boolean {
        with(data.vendor) {
            if (email.isNotEmpty() && name.isNotEmpty() && mobilePhoneCode.isNotEmpty() && mobilePhoneNumber.isNotEmpty()
                && mobilePhoneNumber.length in 7..15
            ) {
                if (data.emailIsValid == ErrorStatus.FAIL) {
                    data = data.copy(enableSaveVendor = false)
                    return false
                }
                if (data.phoneIsValid == ErrorStatus.FAIL) {
                    data = data.copy(enableSaveVendor = false)
                    return false
                }

                data = data.copy(enableSaveVendor = true)
                return true
            }
        }
        data = data.copy(enableSaveVendor = false)
        return false
    }

    // Needs a purchase date, a non-empty PO number, purchasedNumber above 0 and dates in order.
    // The arrival date may be missing. It also writes enableSaveBatch.
    private fun onValidBatch(): Boolean {
        if (data.deviceBatch.purchaseDate != null && data.deviceBatch.poNumber.isNotEmpty() && data.deviceBatch.purchasedNumber > 0 && validBatchDates()) {
            data = data.copy(enableSaveBatch = true)
            return true
        }
        data = data.copy(enableSaveBatch = false)
        return false
    }

    // Fails only when both dates are set and the purchase comes after the arrival. Equal dates or
    // a missing date pass.
    private fun validBatchDates(): Boolean {
        var valid = true
        if (data.deviceBatch.arrivalDate != null && data.deviceBatch.purchaseDate != null &&
            data.deviceBatch.purchaseDate!! > data.deviceBatch.arrivalDate!!
        ) {
            valid = false
        }
        return valid
    }

    // Takes a nullable value, and null turns off the per-batch automations read by onSaveBatch.
    private fun setDeviceAutomationsForBatch(deviceAutomations: DeviceAutomations?) {
        data = data.copy(
            deviceAutomationsForBatch = deviceAutomations
        )
    }

    // Appends a copy of the chosen settings, tagged with the new batch id, to the list loaded at
    // startup and writes the whole list back. With no settings chosen, the loaded list is written
    // back unchanged.
    private fun saveDeviceAutomationsForBatch(batchId: String) {
        val deviceSettings: ArrayList<DeviceAutomations> = arrayListOf()
        deviceSettings.addAll(data.allDeviceAutomations)
        data.deviceAutomationsForBatch?.copy(batchId = batchId)?.let { deviceSettings.add(it) }
        utilRepository.setDeviceSettings(deviceSettings)
    }

    // A direct call with no coroutine. It fills allDeviceAutomations, which
    // saveDeviceAutomationsForBatch later extends.
    private fun findAllDeviceAutomations() {
        val deviceSettings = utilRepository.getDeviceSettings()
        data = data.copy(
            allDeviceAutomations = deviceSettings
        )
    }
}
