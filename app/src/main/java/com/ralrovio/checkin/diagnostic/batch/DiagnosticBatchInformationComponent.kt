/*
 * Declares the contract for the diagnostic batch information screen component, with no logic of
 * its own. The caller supplies Dependencies: an output callback and the vendor, diagnostic and
 * util repositories. The UI observes Model.state and reports user actions through the Events
 * methods, which Model inherits. The component hands its result back as an Output value through
 * Dependencies.output.
 */
package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.ui.focus.FocusRequester

import com.adcentral.localization.MR
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.vendor.Vendor

interface DiagnosticBatchInformationComponent {
    val model: Model

    /**
     * The closed set of results sent through Dependencies.output, so a `when` over them needs no
     * else branch.
     */
    sealed class Output {
        data object Back : Output()

        /**
         * The three flags are nullable Booleans, so a receiver has to handle null as a case
         * separate from false.
         */
        @Suppress("LongParameterList")
        class Success(
            val batchId: String,
            val activateWhenConnect: Boolean?,
            val factoryResetAfterDiagnostic: Boolean?,
            val printAfterDiagnostic: Boolean?,
        ) : Output()

        /**
         * Carries a title and a message as plain strings, with no error type or code attached.
         */
        class Error(val title: String, val message: String) : Output()
    }

    interface Dependencies {
        val output: (Output) -> Unit
        val vendorRepository: VendorRepository
        val diagnosticRepository: DiagnosticRepository
        val utilRepository: UtilRepository
    }

    /**
     * Model extends Events, so one object both exposes the observable state and takes every UI
     * callback.
     */
    interface Model : Events {
        /**
         * A Decompose Value, which holds the current State and notifies subscribers whenever it is
         * replaced.
         */
        val state: Value<State>
    }

    /**
     * The defaults are evaluated for each new State. Each one calls localized() for the vendor
     * name and creates a fresh FocusRequester, while copy() keeps the existing ones.
     * selectedVendor and vendor both default to id 1, but vendorId defaults to 0. Every validation
     * status starts at NONE and both save flags start false.
     */
    data class State(
        val loading: Boolean = false,
        val showVendorForm: Boolean = false,
        val vendorId: Int = 0,
        val vendors: List<SearchItem> = emptyList(),
        val selectedVendor: SearchItem = SearchItem(
            id = 1,
            name = MR.strings.diagnostic_testing_vendor.localized(),
        ),
        val emailIsValid: ErrorStatus = ErrorStatus.NONE,
        val phoneIsValid: ErrorStatus = ErrorStatus.NONE,
        val vendor: Vendor = Vendor(id = 1),
        val enableSaveVendor: Boolean = false,
        val deviceBatch: DeviceBatch = DeviceBatch(),
        val datePurchaseIsValid: ErrorStatus = ErrorStatus.NONE,
        val dateArrivalIsValid: ErrorStatus = ErrorStatus.NONE,
        val enableSaveBatch: Boolean = false,
        val poNumberIsValid: ErrorStatus = ErrorStatus.NONE,
        val statuses: List<BatchStatus> = emptyList(),
        val textFieldFocusRequester: FocusRequester = FocusRequester(),
        val allDeviceAutomations: List<DeviceAutomations> = emptyList(),
        val deviceAutomationsForBatch: DeviceAutomations? = DeviceAutomations(),
    )

    /**
     * The UI calls these handlers. Validation results arrive as ErrorStatus values computed by the
     * caller, and whole Vendor or DeviceBatch objects replace the edited data.
     */
    interface Events {
        fun onBack()
        fun onVendorValueChange(value: String)
        fun onChangeVendor()
        fun setVendorFormState(value: Boolean)
        fun setSelectVendor(id: Int)
        fun onSelectVendor(item: SearchItem)
        fun onEmailError(value: ErrorStatus)
        fun onPhoneError(value: ErrorStatus)
        fun onVendorUpdate(item: Vendor)
        fun onSaveVendor()
        fun onDatePurchaseValidation(value: ErrorStatus)
        fun onDateArrivalValidation(value: ErrorStatus)
        fun onBatchUpdate(deviceBatch: DeviceBatch)
        fun onSaveBatch()
        fun setFocusRequester(value: FocusRequester)
        fun onSetDeviceAutomationsSettings(deviceAutomations: DeviceAutomations)
    }
}
