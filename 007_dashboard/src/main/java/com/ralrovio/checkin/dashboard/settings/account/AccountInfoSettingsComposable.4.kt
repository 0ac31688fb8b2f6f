package com.ralrovio.checkin.dashboard.settings.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.dashboard.views.SmsSettingsComposable
import com.ralrovio.checkin.dashboard.views.TwilioInstructions
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.VerifyPhoneNumberCode

/** SMS settings row; opening the Twilio stepper passes `true` to the model. */
@Composable
private fun AccountInfoSmsRow(
    model: AccountInfoSettingsComponent.Model,
    state: State<AccountInfoSettingsComponent.State>
) {
    Row(
        modifier = Modifier.padding(top = 10.dp, start = 103.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val storeForm = state.value.storeForm
        // Bound references are kept across recompositions, so SmsSettingsComposable gets unchanged
        // callbacks while the model stays the same.
        val onCodeChange = remember(model) { model::onCodeChange }
        val twilioAccountVerified = state.value.twilioAccountVerified
        val onCountDownChange = remember(model) { model::onCountDownChange }
        // Remembered per model, so the same lambda instance is passed on every recomposition and
        // is rebuilt only when the model changes. The argument is fixed to true here, which opens
        // the stepper.
        val handleTwilioStepper = remember(model) { { model.handleTwilioStepper(true) } }
        SmsSettingsComposable(
            storeForm = storeForm,
            twilioAccountVerified = twilioAccountVerified,
            handleTwilioStepper = handleTwilioStepper,
            onCodeChange = onCodeChange,
            onCountDownChange = onCountDownChange
        )
    }
}

/** Popup content with the Twilio instructions; closing the stepper passes `false` to the model. */
@Composable
private fun ColumnScope.TwilioInstructionsColumn(
    model: AccountInfoSettingsComponent.Model
) {
    // The same model call as the SMS row, but with false, which closes the stepper from inside the
    // popup.
    val handleTwilioStepper = remember(model) { { model.handleTwilioStepper(false) } }
    val onOpenSmsLink = remember(model) {
        {
            model.onOpenSmsLink("https://www.twilio.com/try-twilio")
        }
    }
    // Both links go through onOpenSmsLink and differ only in the URL, so the model needs no
    // separate handler for the registration page.
    val onOpenA2pLink = remember(model) {
        {
            model.onOpenSmsLink("https://www.twilio.com/docs/messaging/compliance/a2p-10dlc/direct-sole-proprietor-registration-overview")
        }
    }
    // Every callback is remembered per model, so the instructions see stable callbacks between
    // recompositions.
    TwilioInstructions(
        handleTwilioStepper = handleTwilioStepper,
        onOpenSmsLink = onOpenSmsLink,
        onOpenA2pLink = onOpenA2pLink
    )
}

/** Forward the latest first-name validation error to the model. */
private fun onFirstNameError(model: AccountInfoSettingsComponent.Model, errorStatus: ErrorStatus) {
    model.onFirstNameError(errorStatus)
}

/** Forward the latest last-name validation error to the model. */
private fun onLastNameError(model: AccountInfoSettingsComponent.Model, errorStatus: ErrorStatus) {
    model.onLastNameError(errorStatus)
}

/** Push the edited user profile back into the model. */
private fun onUserChange(model: AccountInfoSettingsComponent.Model, user: User) {
    model.onUserChange(user)
}

/** Pass countdown timer updates to the model. */
private fun onCountDownChange(model: AccountInfoSettingsComponent.Model, minutes: String, seconds: String) {
    model.onCountDownChange(minutes, seconds)
}

/** Pass the updated verification code to the model. */
private fun onCodeChange(model: AccountInfoSettingsComponent.Model, code: VerifyPhoneNumberCode) {
    model.onCodeChange(code)
}
