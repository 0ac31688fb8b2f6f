/*
 * Backs the check-in device selection screen by holding one observable state value, which every
 * method reads and replaces through the `data` property. On creation it sets the phone country
 * code from the store, then launches the driver check, the first customer page fetch and the
 * customer count, in that order. A dropped CSV file is parsed and handed to `processDataFile`.
 * `onImportEnds` empties the customer lists and import fields and sets the paging offset back to
 * zero. `onValidCustomer` decides whether saving a customer is enabled.
 */
package com.ralrovio.checkin.checkIn.device

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.base.util.storeCountryCode
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.customer.CustomersResult
import com.ralrovio.installerassets.InstallerAssets
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal class CheckInDeviceSelectionComponentImpl(
    context: ComponentContext,
    dependencies: CheckInDeviceSelectionComponent.Dependencies,
    stateBase: CheckInComponent.State,
) : CheckInDeviceSelectionComponent, ComponentContext by context, CheckInDeviceSelectionComponent.Dependencies by dependencies {


    internal val state = MutableValue(
        CheckInDeviceSelectionComponent.State(
            store = stateBase.store
        )
    )

    // E-mail is optional; when present, both e-mail and phone validation must not have failed
    internal fun onValidCustomer(): Boolean {
        val customer = data.customer
        // A customer needs both a name and a phone code before any phone or e-mail check runs;
        // otherwise saving is disabled at the end.
        if (customer.name.isNotEmpty() && customer.phoneCode.isNotEmpty()) {
            val phoneNumber = customer.phoneNumber
            // The range is 7 to 15 characters inclusive, so a 6-digit number fails, a 15-digit one
            // passes and a 16-digit one fails.
            if (phoneNumber.isNotEmpty() && phoneNumber.length in 7 ..< 16) {
                // With no e-mail, the stored validation statuses are not consulted and the
                // customer is accepted.
                if (data.customer.email.isNullOrEmpty()) {
                    data = data.copy(enableSaveCustomer = true)
                    return true
                }
                // With an e-mail present, a FAIL status for either e-mail or phone disables
                // saving; if neither failed, the customer is accepted.
                if (data.emailIsValid == ErrorStatus.FAIL) {
                    data = data.copy(enableSaveCustomer = false)
                    return false
                }
                if (data.phoneIsValid == ErrorStatus.FAIL) {
                    data = data.copy(enableSaveCustomer = false)
                    return false
                }
                if (data.customer.phoneNumber.isNotEmpty() && data.customer.phoneNumber.length in 7 ..< 16) {
                    data = data.copy(enableSaveCustomer = true)
                    return true
                }
                data = data.copy(enableSaveCustomer = false)
                return false
            }
        }
        data = data.copy(enableSaveCustomer = false)
        return false
    }

    /**
     * Each assignment publishes a whole new State to observers of `state`, so every update is a
     * `copy` of the current value.
     */
    internal var data: CheckInDeviceSelectionComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    init {
        // The country code is set before the launched work starts, so the first validation already
        // sees a phone code.
        data = data.copy(customer = data.customer.copy(phoneCode = storeCountryCode(store = stateBase.store)))
        resumePauseLaunch {
            checkDrivers()
            getCustomers()
            countCustomers()
        }
    }

    override val model: CheckInDeviceSelectionComponent.Model = CheckInDeviceSelectionComponentImplModel(this, stateBase)

    private suspend fun checkDrivers() {
        // The flag is the negation of the installer check, so it is true only when drivers are
        // missing.
        data = data.copy(showDriversNotInstalled = InstallerAssets.driversInstalled().not())
    }

    fun getCustomers() {
        resumePauseLaunch {
            // The fetched page is placed after the customers already loaded, in both the full
            // and the filtered list.
            data = when (
                val customerResult = customerRepository.getCustomersByStoreId(
                    storeId = data.store.id,
                    offset = data.customerOffset,
                    limit = data.customerLimit
                )
            ) {
                is CustomersResult.Success -> data.copy(
                    loadingCustomers = false,
                    customers = data.customers + customerResult.customers,
                    customersFiltered = data.customersFiltered + customerResult.customers
                )

                is CustomersResult.Error -> {
                    // On failure the user gets an error output, and the already loaded lists are
                    // kept unchanged.
                    output(
                        CheckInDeviceSelectionComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            MR.strings.something_went_wrong_oops.localized()
                        )
                    )
                    data.copy(loadingCustomers = false)
                }
            }
        }
    }

    internal fun clearCsvFile() {
        resumePauseLaunch {
            customerRepository.removeFilePath()
        }
    }

    fun onFileDropped(path: String) {
        // Blank paths are ignored and the loading flag is never set.
        if (path.isNotBlank()) {
            resumePauseLaunch {
                data = data.copy(
                    loadingCsvData = true
                )
                val file = File(path)
                var isImported = false
                // Only an exact, case-sensitive "csv" extension is imported; any other file ends
                // with `invalidImportFile` set to true.
                if ("csv" == file.extension) {
                    processDataFile(importCsv(path))
                    isImported = true
                }

                // Parsed rows are processed in their own launched block, so this step does not
                // wait for that processing to finish.
                delay(1.seconds)
                // The file and its name are recorded even when the import was rejected.
                data = data.copy(
                    invalidImportFile = !isImported,
                    loadingCsvData = false,
                    importFile = file,
                    fileName = file.name
                )
            }
        }
    }

    private fun processDataFile(dataFileChunks: List<List<String>>) {
        resumePauseLaunch {
            processDataFileCoroutine(dataFileChunks)
        }
    }

    internal suspend fun getExistingCustomerEmails(emails: List<String>): Set<String> = coroutineScope {
        findExistingCustomerEmails(emails = emails)
    }

    fun onImportEnds() {
        // Clearing the lists and resetting `customerOffset` to zero means the next `getCustomers`
        // call loads from the first page again; this method does not fetch by itself.
        data = data.copy(
            customers = ArrayList(),
            customersFiltered = ArrayList(),
            importCustomerItems = emptyList(),
            invalidImportFile = false,
            isFileImportFailed = false,
            importFile = null,
            fileName = "",
            customerOffset = 0
        )
        // Also removes the file path kept by the customer repository.
        clearCsvFile()
    }

    internal fun countCustomers() {
        resumePauseLaunch {
            // The result is stored as `totalCustomers`; it is fetched only once at creation unless
            // this is called again.
            val count = customerRepository.countStoreCustomers(
                storeId = data.store.id
            )
            data = data.copy(
                totalCustomers = count
            )
        }
    }

}
