package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.customer.CustomerCardComposable
import com.ralrovio.checkin.customer.customerFormUI
import com.ralrovio.checkin.model.ErrorStatus

private fun currentState(state: State<CheckInDeviceSelectionComponent.State>): CheckInDeviceSelectionComponent.State = state.value

private fun isBackFocused(backIsFocused: MutableState<Boolean>): Boolean = backIsFocused.value

private fun setBackFocused(
    backIsFocused: MutableState<Boolean>,
    focused: Boolean,
) {
    backIsFocused.value = focused
}

// Opening the customer dropdown closes the contact dropdown and vice versa.
private fun onCustomerDropdownToggled(
    customerDropdownOpen: MutableState<Boolean>,
    contactDropdownOpen: MutableState<Boolean>,
    expanded: Boolean,
) {
    customerDropdownOpen.value = expanded
    // Both flags are always set opposite, so collapsing the customer dropdown also opens the
    // contact dropdown.
    contactDropdownOpen.value = !expanded
}

private fun onFilterCustomer(
    model: CheckInDeviceSelectionComponent.Model,
    text: String,
) {
    model.onFilterCustomer(text)
}

private fun fetchCustomersIfAllowed(
    model: CheckInDeviceSelectionComponent.Model,
    state: State<CheckInDeviceSelectionComponent.State>,
) {
    // When fetching is not allowed this call does nothing.
    if (currentState(state).allowFetchData) {
        model.fetchCustomers()
    }
}

@Composable
private fun CustomerItem(
    model: CheckInDeviceSelectionComponent.Model,
    index: Int,
    customer: Customer,
) {
    Row(
        modifier = Modifier.padding(top = 7.dp, end = 20.dp, bottom = 7.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The card's own argument is ignored and the captured customer is selected; keying on
        // model and customer rebuilds the lambda when this row shows a different customer.
        val onSelect =
            remember(model, customer) {
                { _: Customer -> model.onSelectCustomer(customer) }
            }
        // Expansion is a no-op here; the unkeyed remember passes the same instance on every
        // recomposition.
        val onExpand = remember { { _: Boolean -> } }
        CustomerCardComposable(
            customer = customer,
            disabled = true,
            onSelect = onSelect,
            onExpand = onExpand,
        )
    }
}

@Composable
private fun CustomerForm(
    model: CheckInDeviceSelectionComponent.Model,
    state: State<CheckInDeviceSelectionComponent.State>,
) {
    // Reading the state value here makes this form recompose whenever the state changes.
    val form: Customer = currentState(state).customer
    // Keyed on model only, so these callbacks stay the same instances across recompositions.
    val onEmailError = remember(model) { { status: ErrorStatus -> model.onEmailError(status) } }
    val onPhoneError = remember(model) { { status: ErrorStatus -> model.onPhoneError(status) } }
    val onUpdate = remember(model) { { customer: Customer -> model.onCustomerUpdate(customer) } }

    customerFormUI(
        form,
        onEmailError,
        onPhoneError,
        onUpdate,
    )
}
