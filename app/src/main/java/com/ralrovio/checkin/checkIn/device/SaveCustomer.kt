/*
 * Saves the customer being edited, updating it when it has a positive id and otherwise creating it
 * in the current store. On success it selects the customer and closes the form; on failure it
 * outputs an error. Either way it then clears and reloads the customer list.
 */
package com.ralrovio.checkin.checkIn.device

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerResult

internal suspend fun CheckInDeviceSelectionComponentImpl.saveCustomer(
    component: CheckInDeviceSelectionComponentImpl,
    model: DeviceModel
) {
    // An id of 0 or below marks a customer with no stored record yet, so it is created.
    val result = if (component.data.customerId > 0) {
        component.customerRepository.update(component.data.customer)
    } else {
        component.customerRepository.create(
            CustomerCreateRequest(
                storeId = component.data.store.id,
                name = component.data.customer.name,
                mobilePhoneCode = component.data.customer.phoneCode,
                mobilePhoneNumber = component.data.customer.phoneNumber,
                email = component.data.customer.email
            )
        )
    }

    when (result) {
        is CustomerResult.Success -> {
            model.onSelectCustomer(result.customer)
            model.setCustomerFormState(false)
        }

        is CustomerResult.Error -> {
            component.output(
                CheckInDeviceSelectionComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    result.data?.message ?: ""
                )
            )
        }
    }

    // This runs after both outcomes, so getCustomers reloads from offset 0 with an empty list.
    component.data = component.data.copy(customers = emptyList(), customerOffset = 0)
    component.getCustomers()
}
