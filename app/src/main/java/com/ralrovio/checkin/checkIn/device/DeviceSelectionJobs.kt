/*
 * Thin suspend entry points that hand component work on to other code. The customer list refresh,
 * the filter update and the existing-email lookup each build a one-shot job object from their
 * arguments and invoke it at once. Save, import, the import modal and file processing call methods
 * on the component instead.
 */
package com.ralrovio.checkin.checkIn.device

import com.ralrovio.checkin.checkIn.CheckInComponent
import androidx.compose.runtime.MutableState
import com.adcentral.client.model.core.Customer

// The model the extracted jobs (ImportData.kt, SaveCustomer.kt) work on.
internal typealias DeviceModel = CheckInDeviceSelectionComponentImplModel

// Coroutine bodies of the component and its model; each hands on to the job written for it.
internal suspend fun onGetCustomersJob(value: String, impl: CheckInDeviceSelectionComponentImpl) =
    CustomerListRefresh(value, impl)()

internal suspend fun onFilterCustomerJob(
    impl: CheckInDeviceSelectionComponentImpl,
    value: String,
    stateBase: CheckInComponent.State
) = CustomerFilterUpdate(impl, value, stateBase)()

/**
 * The component is passed both as receiver and as argument, so saveCustomer receives it twice.
 */
internal suspend fun onSaveCustomerJob(impl: CheckInDeviceSelectionComponentImpl, model: DeviceModel) =
    impl.saveCustomer(impl, model)

internal suspend fun onImportDataJob(
    customers: List<Customer>,
    bContinue: MutableState<Boolean>,
    impl: CheckInDeviceSelectionComponentImpl,
    model: DeviceModel
) = impl.importData(customers, bContinue, impl, model)

internal suspend fun showImportModalJob(impl: CheckInDeviceSelectionComponentImpl) = impl.showImportModal(impl)

/**
 * As an extension, it reaches processDataFile on the receiver and passes the chunks on unchanged.
 */
internal suspend fun CheckInDeviceSelectionComponentImpl.processDataFileCoroutine(dataFileChunks: List<List<String>>) =
    processDataFile(dataFileChunks)

/**
 * The lookup job takes the receiver as its component, unlike the top-level jobs that take it as a
 * parameter.
 */
internal suspend fun CheckInDeviceSelectionComponentImpl.findExistingCustomerEmails(emails: List<String>) =
    ExistingCustomerEmailsLookup(emails, this)()
