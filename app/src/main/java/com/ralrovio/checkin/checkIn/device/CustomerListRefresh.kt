/*
 * Refreshes the customer list from a search on the typed text. Text shorter than two characters
 * clears the list instead, and search errors are reported through the component's output.
 */
package com.ralrovio.checkin.checkIn.device

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.customer.CustomersResult

internal class CustomerListRefresh(
    private val value: String,
    private val component: CheckInDeviceSelectionComponentImpl,
) {
    suspend operator fun invoke() {
        if (value.length > 1) {
            val result = component.customerRepository.search(component.data.store.id, value, 0)

            if (result is CustomersResult.Success) {
                component.data =
                    component.data.copy(
                        customers = result.customers,
                    )
            } else if (result is CustomersResult.Error) {
                // The error carries a localized generic title and the server's message, or an
                // empty string when the error has no data; the current list is kept.
                component.output(
                    CheckInDeviceSelectionComponent.Output.Error(MR.strings.unexpected_error.localized(), result.data?.message ?: "")
                )
            }
        } else {
            // For "" or "a" the repository is not called at all.
            component.data = component.data.copy(customers = emptyList())
        }
    }
}
