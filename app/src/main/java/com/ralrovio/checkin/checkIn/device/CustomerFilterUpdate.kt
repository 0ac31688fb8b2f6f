/*
 * Searches the store's customers for the given text and saves the matches as the filtered list.
 * When the search succeeds with no match, it also prefills a draft customer from that text. The
 * text's length and digit count decide which Customer arguments receive it.
 */
package com.ralrovio.checkin.checkIn.device

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.base.util.storeCountryCode
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.server.model.customer.CustomersResult

internal class CustomerFilterUpdate(
    private val component: CheckInDeviceSelectionComponentImpl,
    private val value: String,
    private val stateBase: CheckInComponent.State,
) {
    suspend operator fun invoke() {
        val result = component.customerRepository.search(component.data.store.id, value, 0)
        // Any result other than Success leaves component.data untouched, including the previous
        // filtered list.
        if (result is CustomersResult.Success) {
            component.data = component.data.copy(
                customersFiltered = result.customers,
            )

            // No match: prefill a new customer from the search text.
            if (result.customers.isEmpty() && value.isNotEmpty()) {
                // Text of up to 11 characters is checked for a phone-like digit count; longer text
                // goes only into the third Customer argument, with an empty fifth.
                component.data = if (value.length <= 11) {
                    val digits = value.filter { it.isDigit() }

                    // Treated as a phone number when it holds 7 to 15 digits.
                    if (digits.length in 7..15) {
                        // For example "555-1234" has 8 characters and 7 digits, so the third
                        // argument stays empty and the raw text, dash included, goes into the
                        // fifth.
                        component.data.copy(
                            customer = Customer(
                                0,
                                0,
                                "",
                                storeCountryCode(stateBase.store),
                                value,
                            ),
                        )
                    } else {
                        // Short text with fewer than 7 digits, such as "Anna", fills both the
                        // third and fifth arguments.
                        component.data.copy(
                            customer = Customer(
                                0,
                                0,
                                value,
                                storeCountryCode(stateBase.store),
                                value,
                            ),
                        )
                    }
                } else {
                    component.data.copy(
                        customer = Customer(
                            0,
                            0,
                            value,
                            storeCountryCode(stateBase.store),
                            "",
                        ),
                    )
                }
            }
        }
    }
}
