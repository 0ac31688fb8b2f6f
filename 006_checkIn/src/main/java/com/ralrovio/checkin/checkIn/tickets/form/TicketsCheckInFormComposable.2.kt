package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

// Lays out the device banner and the check-in form.
@Composable
fun TicketsCheckInFormScreenModel.CheckInForm() {
    // Recomposes on each new state, so banner and form always show the same snapshot.
    val currentState by state.collectAsState()
    Row {
        Column {
            DeviceBannerComposable(
                deviceType = currentState.checkInForm.deviceType,
                testType = currentState.testType
            )
        }

        // The form is editable, and each edit goes back through the screen model's onFormChange
        // rather than being held here.
        CheckInFormComposable(
            form = currentState.checkInForm,
            testType = currentState.testType,
            isReadOnly = false,
            onFormChange = this::onFormChange
        )
    }
}
