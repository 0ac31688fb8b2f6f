/*
 * Bulk-inserts a customer list into the current store 500 rows at a time, stopping early when
 * bContinue turns false. It then resets the customer offset, reports success and reloads the
 * customer list and count.
 */
package com.ralrovio.checkin.checkIn.device

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.adcentral.client.model.core.Customer
import com.adcentral.localization.MR

internal suspend fun CheckInDeviceSelectionComponentImpl.importData(
    customers: List<Customer>,
    bContinue: MutableState<Boolean>,
    component: CheckInDeviceSelectionComponentImpl,
    model: DeviceModel
) {
    val rows = mutableStateOf(customers)
    var drop = 0

    // Insert in batches of 500 until the list is used up or the import is stopped
    while (true) {
        // On the first pass drop is 0, and after that it removes the 500 rows just inserted. So
        // 1200 customers go in as 500, 500 and 200, and then an empty take ends the loop.
        rows.value = rows.value.drop(drop)

        if (!bContinue.value) break

        val customerPackage = rows.value.take(500)

        if (customerPackage.isEmpty()) {
            bContinue.value = false
            break
        }

        component.customerRepository.customersBulkInsert(
            customers = customerPackage,
            storeId = model.state.value.store.id
        )

        drop = 500
    }

    component.data = component.data.copy(customerOffset = 0)
    component.output(
        CheckInDeviceSelectionComponent.Output.Success(
            MR.strings.import_successful_yes.localized(),
            MR.strings.import_completed.localized()
        )
    )
    component.onImportEnds()

    component.getCustomers()
    component.countCustomers()
}
