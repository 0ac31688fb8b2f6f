/*
 * Renders the account settings screen from one state stream that is collected from the model and
 * read by every section. Data flows one way: each section reads fields of the same State object,
 * and user actions call methods on the model, which publishes a new state and triggers a
 * recomposition. The Twilio instructions and the phone-code dialog are drawn in the outer Box
 * after the scrolling column, so they sit on top of it, and each appears only while its state
 * flags allow. Small top-level functions forward validation errors, profile edits, code changes
 * and countdown ticks to the model.
 */
package com.ralrovio.checkin.dashboard.settings.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.dashboard.views.StoreDetailsComposable
import androidx.compose.runtime.remember
import com.ralrovio.checkin.dashboard.views.StoreHoursComposable
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.ralrovio.checkin.dashboard.views.HolidaysComposable
import androidx.compose.foundation.layout.ColumnScope
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.dashboard.views.SmsSettingsComposable
import com.ralrovio.checkin.dashboard.views.TwilioInstructions
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.user.profile.UserFormSettings
import com.ralrovio.checkin.base.util.countDown
import com.ralrovio.checkin.dashboard.views.PhoneCodeVerificationComposable

/**
 * Account settings: the user's profile, store details, opening hours, holidays and the SMS account,
 * one under the other; the Twilio steps and the code check of a new phone number open over them.
 * selectAccountInfo opens the store details for editing.
 */
@Composable
fun AccountInfoSettingsComposable(model: AccountInfoSettingsComponent.Model, selectAccountInfo: Boolean = false) {
    // subscribeAsState turns the model's observable state into a Compose State, so every read of
    // state.value below recomposes when the model publishes a new state.
    val state = model.state.subscribeAsState()
    // The effect is keyed on selectAccountInfo, so it runs on first composition and again only
    // when the flag changes. True turns on store-details edit mode, while false does nothing, so
    // this never turns edit mode off.
    LaunchedEffect(selectAccountInfo) { if (selectAccountInfo) model.setDetailsEditMode(true) }
    // Children declared later in the Box draw over earlier ones, which is how both dialogs cover
    // the scrolling content.
    Box(Modifier.fillMaxSize()) {
        // The remembered scroll state keeps the scroll position across recompositions.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            NoBorderButton(text = stringResource(MR.strings.settings_application_back), onClick = model::onBack, modifier = Modifier.padding(start = 90.dp, top = 20.dp))
            AccountInfoUserRow(model, state)
            AccountInfoSettingsRow(model, state)
            StoreHoursSection(model, state)
            accountInfoSettingsHolidayRow(model, state)
            // The SMS settings are built inline here with save, test-send, sending and snack
            // state, on top of the callbacks that AccountInfoSmsRow passes.
            Row(modifier = Modifier.padding(top = 10.dp, start = 103.dp, bottom = 40.dp)) {
                SmsSettingsComposable(
                    storeForm = state.value.storeForm,
                    twilioAccountVerified = state.value.twilioAccountVerified,
                    handleTwilioStepper = { model.handleTwilioStepper(true) },
                    onCodeChange = model::onCodeChange,
                    onCountDownChange = model::onCountDownChange,
                    onSave = model::onSaveSmsSettings,
                    onSendTest = model::onSendTestSms,
                    sendingTest = state.value.sendingSmsTest,
                    testSent = state.value.showTestSmsSnack,
                )
            }
        }
        // The popup is fixed at 600 dp wide and centred. Its close action passes false to
        // handleTwilioStepper, and the SMS section opens it by passing true.
        if (state.value.showTwilioStepper) {
            Column(Modifier.align(Alignment.Center).width(600.dp).background(Color.White).padding(24.dp)) {
                TwilioInstructionsColumn(model)
            }
        }
        // A code was sent to the new number: enter it, or ask for another once it expires.
        if (state.value.showVerificationCode && !state.value.user.isPhoneVerified) {
            // The countdown is composed only while showCountDown is set. It gets expirationTime, a
            // tick callback that hands minutes and seconds as strings to the model, and
            // model::onTimeout.
            if (state.value.showCountDown) countDown(state.value.expirationTime, { minutes, seconds -> onCountDownChange(model, minutes, seconds) }, model::onTimeout)
            Column(Modifier.align(Alignment.Center).background(Color.White).padding(24.dp)) {
                // The entered code goes to the model through onCodeChange, and allowVerify comes
                // back from the state. Cancelling passes false to onShowPhoneVerification.
                PhoneCodeVerificationComposable(
                    phoneCode = state.value.user.phoneCode,
                    phoneNumber = state.value.user.phoneNumber,
                    code = state.value.code,
                    showCountdown = state.value.showCountDown,
                    minutesLeft = state.value.minutesLeft,
                    secondsLeft = state.value.secondsLeft,
                    allowVerify = state.value.allowVerify,
                    onCodeChange = { onCodeChange(model, it) },
                    onRequestCode = model::onRequestCode,
                    onVerify = model::onVerifyCode,
                    onCancel = { model.onShowPhoneVerification(false) },
                    showError = state.value.sendCode,
                )
            }
        }
    }
}

// The user's own profile: names and mobile number. A changed number is verified by a code sent to
// it, and the verified profile is saved.
@Composable
private fun AccountInfoUserRow(model: AccountInfoSettingsComponent.Model, state: State<AccountInfoSettingsComponent.State>) {
    // The 103 dp start padding matches the other sections, so all rows line up in one column.
    Column(Modifier.padding(start = 103.dp, top = 36.dp)) {
        // The verify prompt shows only while both flags agree. A user whose phone is already
        // verified never sees it, even if showPhoneVerification is set.
        UserFormSettings(
            userEntity = state.value.user,
            onFirstNameValidation = { onFirstNameError(model, it) },
            onLastNameValidation = { onLastNameError(model, it) },
            showVerifyNumber = state.value.showPhoneVerification && !state.value.user.isPhoneVerified,
            onVerifyNumber = { model.onShowPhoneVerification(true) },
            onUserChange = { onUserChange(model, it) },
        )
        // The update button is enabled by allowUpdateUser and calls onUpdateUser, which is the
        // step that saves the profile.
        ThemeButton(model::onUpdateUser, stringResource(MR.strings.settings_account_store_update), state.value.allowUpdateUser, Modifier.padding(top = 20.dp), height = 40.dp)
    }
}

// Reads the current value of the collected state.
private fun currentState(stateDelegate: State<AccountInfoSettingsComponent.State>): AccountInfoSettingsComponent.State =
    stateDelegate.value

// Row of account details that passes the model's values and callbacks to the store details view.
@Composable
private fun AccountInfoSettingsRow(
    model: AccountInfoSettingsComponent.Model,
    state: State<AccountInfoSettingsComponent.State>
) {
    Row(
        modifier = Modifier.padding(start = 103.dp, top = 36.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Arguments are positional, so their order must match StoreDetailsComposable's parameters:
        // edit flag, allow-update flag, form, then callbacks from edit mode through onUpdateStore.
        // Each currentState call reads state.value, so all three values come from the latest
        // state.
        StoreDetailsComposable(
            currentState(state).isDetailsEditMode,
            currentState(state).allowUpdate,
            currentState(state).storeForm,
            model::setDetailsEditMode,
            model::onNameError,
            model::onEmailError,
            model::onAddressValidation,
            model::onCityError,
            model::onStateError,
            model::onLanguageChange,
            model::onStoreChange,
            model::onUpdateStore
        )
    }
}

// Store hours section of the account info settings: a padded row hosting
// [StoreHoursComposable], with its hours events forwarded to the settings model.
@Composable
private fun StoreHoursSection(model: AccountInfoSettingsComponent.Model, state: State<AccountInfoSettingsComponent.State>) {
    Row(modifier = Modifier.padding(start = 103.dp, top = 25.dp, bottom = 20.dp)) {
        // Reading the state inside the Row means a state change recomposes only this section's
        // content.
        val loading = state.value.loadingStoreHours
        val editMode = state.value.isHoursEditMode
        val allowUpdate = state.value.allowUpdateHours
        val storeHours = state.value.storeHours
        // remember(model) keeps the same lambda instances while the model is unchanged, so
        // StoreHoursComposable gets stable callbacks; a new model creates new ones. The lambda
        // parameter editMode is the value the view passes in and shadows the state value read
        // above.
        val onEditMode = remember(model) { { editMode: Boolean -> model.setHoursEditMode(editMode) } }
        // copyAll, the day index and the StoreHour reach onCopyHourDay unchanged, in the same
        // order.
        val onCopyDay = remember(model) { { copyAll: Boolean, indexDay: Int, dataBind: StoreHour -> model.onCopyHourDay(copyAll, indexDay, dataBind) } }
        val onCopyAll = remember(model) { { day: Boolean, data: StoreHour -> model.onCopyHourAll(day, data) } }
        val onChange = remember(model) { { data: StoreHour -> model.onChangeConfig(data) } }
        val onSaveHours = remember(model) { { model.onSaveStoreHours() } }

        StoreHoursComposable(
            loading = loading,
            storeHours = storeHours,
            isEditMode = editMode,
            allowUpdate = allowUpdate,
            setEditMode = onEditMode,
            onCopyHourDay = onCopyDay,
            onCopyHourAll = onCopyAll,
            onChange = onChange,
            onSave = onSaveHours
        )
    }
}

// Holiday hours row: hosts the holidays editor and forwards its edits to the settings model.
@Composable
private fun accountInfoSettingsHolidayRow(model: AccountInfoSettingsComponent.Model, state: State<AccountInfoSettingsComponent.State>) {
    Row(
        modifier = Modifier.padding(start = 103.dp, top = 10.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Unlike the hours section, these lambdas are not remembered, so each recomposition hands
        // the editor new callback instances.
        HolidaysComposable(
            isEditMode = state.value.isHolidayHoursEditMode,
            setEditMode = { model.setHolidayEditMode(it) },
            storeHolidays = state.value.storeHolidays,
            onSearch = { model.onSearchHoliday(it) },
            onSave = { model.onSaveHoliday(it) },
            onDelete = { model.onDeleteHoliday(it) },
        )
    }
}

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
        // The store form and the verification flag are read on each recomposition, while the
        // callbacks below are remembered per model.
        val storeForm = state.value.storeForm
        // The method reference is created once per model, so SmsSettingsComposable sees the same
        // callback instance across recompositions.
        val onCodeChange = remember(model) { model::onCodeChange }
        val twilioAccountVerified = state.value.twilioAccountVerified
        val onCountDownChange = remember(model) { model::onCountDownChange }
        // Opening passes true, the counterpart of the false passed when the instructions close.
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
    // The close action is remembered per model and always passes false.
    val handleTwilioStepper = remember(model) { { model.handleTwilioStepper(false) } }
    // Both link actions go through the model's onOpenSmsLink, each with its own fixed address
    // inside its lambda.
    val onOpenSmsLink = remember(model) {
        {
            model.onOpenSmsLink("https://www.twilio.com/try-twilio")
        }
    }
    val onOpenA2pLink = remember(model) {
        {
            model.onOpenSmsLink("https://www.twilio.com/docs/messaging/compliance/a2p-10dlc/direct-sole-proprietor-registration-overview")
        }
    }
    // The three remembered callbacks are the only inputs; the popup's layout comes from the
    // ColumnScope it is called in.
    TwilioInstructions(
        handleTwilioStepper = handleTwilioStepper,
        onOpenSmsLink = onOpenSmsLink,
        onOpenA2pLink = onOpenA2pLink
    )
}

/** Forward the latest first-name validation error to the model. */
private fun onFirstNameError(model: AccountInfoSettingsComponent.Model, errorStatus: ErrorStatus) {
    // The ErrorStatus from the form's validation is passed on unchanged. The model combines it
    // with other state to decide allowUpdateUser.
    model.onFirstNameError(errorStatus)
}

/** Forward the latest last-name validation error to the model. */
private fun onLastNameError(model: AccountInfoSettingsComponent.Model, errorStatus: ErrorStatus) {
    model.onLastNameError(errorStatus)
}

/** Push the edited user profile back into the model. */
private fun onUserChange(model: AccountInfoSettingsComponent.Model, user: User) {
    // Every edit to the profile form sends the whole User object, not just the changed field.
    model.onUserChange(user)
}

/** Pass countdown timer updates to the model. */
private fun onCountDownChange(model: AccountInfoSettingsComponent.Model, minutes: String, seconds: String) {
    // The minutes and seconds arrive as strings from the countdown and are stored as given, to be
    // shown as minutesLeft and secondsLeft.
    model.onCountDownChange(minutes, seconds)
}

/** Pass the updated verification code to the model. */
private fun onCodeChange(model: AccountInfoSettingsComponent.Model, code: VerifyPhoneNumberCode) {
    // The dialog sends a VerifyPhoneNumberCode object, which comes back through state.value.code.
    model.onCodeChange(code)
}
