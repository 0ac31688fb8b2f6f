/*
 * Detail screen used both to create a customer and to edit one. It reads the store, the
 * repository, the back action, and the optional notification host and check-in listener from
 * composition locals. It builds one CustomerScreenModel per screen and draws that model's state.
 * Form edits flow into the model through onUpdate, onEmailError and onPhoneError, and the Save
 * button calls onSave. The outcome comes back either as error text in the state or as the Saved
 * event, which decides whether to hand the customer on or go back.
 */
package com.ralrovio.checkin.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.LinkText
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.TitleText
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.formatInstant
import com.ralrovio.checkin.keyvalue.compositionLocalValueOrNull
import com.ralrovio.checkin.model.NotificationType
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * One screen for both flows: a new customer (opened with the search [query]) or the customer
 * with [customerId]. A new customer made in the check-in flow goes straight to the ticket through
 * [CustomersList.CustomerListener]; otherwise saving goes back.
 */
class CustomerScreen(
    val query: String? = null,
    val customerId: Int? = null,
) : Screen, CustomersList.CustomerModule {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        // This throws unless a CustomerRepository is provided above this screen.
        val customerRepository = LocalCustomerRepository.current
        val pop = LocalPop.current
        val notification = customerNotificationHost()
        val listener = compositionLocalValueOrNull(CustomersList.CustomerListener)
        // The model is built once per screen. Later values of store or repository in the locals do
        // not reach it.
        val screenModel = rememberScreenModel { CustomerScreenModel(store, customerRepository, query, customerId) }
        val state by screenModel.state.collectAsState()
        val saved = stringResource(MR.strings.your_changes_have_been_saved)

        // Keyed on Unit, so events are collected for as long as this content stays composed. The
        // model's flow has no replay, so a Saved event emitted while nothing is collecting is
        // lost.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach {
                when (it) {
                    is CustomerScreenModel.Events.Saved -> {
                        // A customer is handed on only when it is new and the flow provides a
                        // listener; in that case the screen neither notifies nor goes back. Edits,
                        // and new customers without a listener, show a success notification titled
                        // with the name and then pop.
                        if (customerId == null && listener != null) {
                            listener.emit(it.customer)
                        } else {
                            // Without a notification host, the success message is skipped but the
                            // screen still pops.
                            notification?.showNotification(it.customer.name, saved, NotificationType.SUCCESS)
                            // When no pop is provided, the screen stays where it is after saving.
                            pop?.invoke()
                        }
                    }
                }
            }.collect()
        }

        // The content scrolls vertically so that the form and the activity column fit on smaller
        // screens.
        Column(Modifier.fillMaxSize().then(ScreenBackground).verticalScroll(rememberScrollState()).padding(horizontal = 53.dp, vertical = 30.dp)) {
            if (pop != null) LinkText(stringResource(MR.strings.back), pop)
            Spacer(Modifier.height(12.dp))
            // In edit mode the title is the customer's name, or the generic customer string while
            // the name is empty.
            TitleText(
                if (state.isEdit) state.form.name.ifEmpty { stringResource(MR.strings.customer) }
                else stringResource(MR.strings.checkins_device_selection_new_customer_info)
            )
            Spacer(Modifier.height(20.dp))
            // While loading, only the spinner is shown. Returning from the Column lambda skips the
            // form, so the placeholder fields cannot be edited before the customer arrives.
            if (state.loading) {
                LoadingComposableUI()
                return@Column
            }
            Row(horizontalArrangement = Arrangement.spacedBy(60.dp)) {
                Column {
                    // The model's functions are passed straight in, so every edit and validity
                    // report updates the model's State.
                    customerFormUI(state.form, screenModel::onEmailError, screenModel::onPhoneError, screenModel::onUpdate)
                    // The model sets this error text when a save is refused and clears it on the
                    // next edit.
                    state.error?.let { Text(it, color = Color(0xFFDB3B3B), fontSize = 14.sp, fontFamily = Roboto.regular, modifier = Modifier.padding(top = 12.dp)) }
                    Row(Modifier.padding(top = 24.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Cancel only pops, so unsaved edits are dropped.
                        BorderButtonV2(name = stringResource(MR.strings.cancel)) { pop?.invoke() }
                        // canSave also turns false while a save runs, so repeated taps cannot
                        // start a second save.
                        ThemeButton(
                            onClick = screenModel::onSave,
                            text = stringResource(MR.strings.checkins_device_selection_save),
                            enabled = state.canSave,
                            width = 150.dp
                        )
                    }
                }
                // The activity column exists only in edit mode, because only then does the model
                // load activities.
                if (state.isEdit) {
                    Column(Modifier.width(420.dp)) {
                        SectionTitle("Activity")
                        if (state.activities.isEmpty()) InfoText(stringResource(MR.strings.no_action_recorded))
                        // Each entry is the formatted creation time followed by the description.
                        state.activities.forEach { InfoText("${formatInstant(it.created)}  ${it.description}") }
                        // The model turns a failed lookup into an empty list, so the payment
                        // section is hidden both when there are no e-mails and when the lookup
                        // failed.
                        if (state.stripeEmails.isNotEmpty()) {
                            SectionTitle("Payment emails")
                            state.stripeEmails.forEach { InfoText(it) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun InfoText(text: String) {
    Text(text, fontFamily = Roboto.regular, fontSize = 14.sp, color = Color(0xFF777777), modifier = Modifier.padding(vertical = 3.dp))
}
