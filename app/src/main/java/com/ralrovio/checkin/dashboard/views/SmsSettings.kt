/*
 * Edits a store's Twilio SMS credentials and, once the account is verified, sends a test message.
 * SmsSettingsComposable keeps each field as local Compose state seeded from the StoreEntity. On
 * every recomposition it bundles the three credentials into a TwilioSetting and hands it to onSave
 * or onSendTest. The caller owns the verified, sending and sent flags. TwilioInstructions lists
 * setup steps, and the same handleTwilioStepper callback drives both the settings help button and
 * the steps' Close button.
 */
package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.model.settings.TestSmsInfo
import com.ralrovio.checkin.model.settings.TwilioSetting

/**
 * The store's SMS (Twilio) account: account id, token and messaging service, a save button and a
 * test message sent to a phone number once the account is verified.
 */
@Composable
fun SmsSettingsComposable(
    storeForm: StoreEntity,
    twilioAccountVerified: Boolean,
    handleTwilioStepper: () -> Unit,
    onCodeChange: (VerifyPhoneNumberCode) -> Unit,
    onCountDownChange: (String, String) -> Unit,
    onSave: ((TwilioSetting) -> Unit)? = null,
    onSendTest: ((TwilioSetting, TestSmsInfo) -> Unit)? = null,
    sendingTest: Boolean = false,
    testSent: Boolean = false,
) {
    // Keyed on the stored value, so when storeForm brings a new account id the field resets to it
    // and drops unsaved typing. A null stored value shows as an empty field. The token and service
    // fields behave the same way.
    var accountId by remember(storeForm.twilioAccountId) { mutableStateOf(storeForm.twilioAccountId.orEmpty()) }
    var token by remember(storeForm.twilioAuthToken) { mutableStateOf(storeForm.twilioAuthToken.orEmpty()) }
    var service by remember(storeForm.twilioServiceId) { mutableStateOf(storeForm.twilioServiceId.orEmpty()) }
    // Not keyed, so only the first storeForm.phoneCode seeds the field, and later changes to the
    // store do not reach it.
    var phoneCode by remember { mutableStateOf(storeForm.phoneCode.orEmpty()) }
    var phoneNumber by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    // Rebuilt on every recomposition from the current text, so Save and Send always use what is on
    // screen, even if it has not been saved.
    val settings = TwilioSetting(accountId, token, service)
    Column(Modifier.width(700.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("SMS settings", fontSize = 20.sp, fontWeight = FontWeight.W500)
        Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            Text(if (twilioAccountVerified) "Twilio account verified" else "Twilio account not verified",
                color = if (twilioAccountVerified) Color(0xFF2E7D32) else Color(0xFFC62828))
            TextButton(onClick = handleTwilioStepper) { Text("How to set up Twilio") }
        }
        ThemeTextField(value = accountId, onValueChange = { accountId = it }, label = "Account SID")
        ThemeTextField(value = token, onValueChange = { token = it }, label = "Auth token")
        ThemeTextField(value = service, onValueChange = { service = it }, label = "Messaging service SID")
        // Save is hidden when no onSave is given, and disabled until all three fields hold
        // non-whitespace text.
        if (onSave != null) {
            ThemeButton(onClick = { onSave(settings) }, text = "Save",
                enabled = accountId.isNotBlank() && token.isNotBlank() && service.isNotBlank())
        }
        // The test section shows only when a sender is provided and the account is verified.
        if (onSendTest != null && twilioAccountVerified) {
            Text("Send a test message", fontSize = 16.sp, fontWeight = FontWeight.W500, modifier = Modifier.padding(top = 10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ThemeTextField(value = phoneCode, onValueChange = { phoneCode = it }, label = "Code", modifier = Modifier.width(90.dp))
                ThemeTextField(value = phoneNumber, onValueChange = { phoneNumber = it }, label = "Phone number", modifier = Modifier.width(300.dp))
            }
            ThemeTextField(value = message, onValueChange = { message = it }, label = "Message")
            // A blank country code is allowed. The button stays disabled while sendingTest is
            // true, which blocks a second send until the caller clears the flag.
            ThemeButton(onClick = { onSendTest(settings, TestSmsInfo(phoneCode, phoneNumber, message)) }, text = "Send test SMS",
                enabled = !sendingTest && phoneNumber.isNotBlank() && message.isNotBlank())
            // This view never sets testSent, so the caller must reset it.
            if (testSent) Text("Test SMS sent", color = Color(0xFF2E7D32))
        }
    }
}

/** Steps to create the Twilio account the SMS settings ask for. */
@Composable
fun ColumnScope.TwilioInstructions(
    handleTwilioStepper: () -> Unit,
    onOpenSmsLink: () -> Unit,
    onOpenA2pLink: () -> Unit,
) {
    // As a ColumnScope extension, these items stack inside the caller's Column rather than in a
    // container of their own.
    Text("Set up SMS with Twilio", fontSize = 20.sp, fontWeight = FontWeight.W500)
    Text("1. Create a Twilio account.", modifier = Modifier.padding(top = 8.dp))
    TextButton(onClick = onOpenSmsLink) { Text("Open twilio.com") }
    Text("2. Register your number for A2P 10DLC messaging.")
    TextButton(onClick = onOpenA2pLink) { Text("Open the registration guide") }
    Text("3. Copy the account SID, auth token and messaging service SID into the SMS settings.")
    TextButton(onClick = handleTwilioStepper) { Text("Close") }
}
