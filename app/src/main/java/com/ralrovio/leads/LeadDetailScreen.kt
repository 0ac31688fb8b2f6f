/*
 * Renders one lead and wires it to LeadDetailScreenModel. Content takes the store, the leads
 * repository, the back action and the notification host from composition locals, creates the model
 * once per screen key, loads the lead and forwards the model's Notification events to the host.
 * The left column shows the customer, brand and repair store, with an optional button to notify
 * the customer. The right column holds the zip code and country search and one row per nearest
 * store found. Which parts appear comes from allowNotifyCustomer and allowNotifyStore, both fixed
 * by view.
 */
package com.ralrovio.leads

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.Lead
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.LinkText
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.TitleText
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.server.model.leads.NearestStore
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/** One lead of the [view]'s list, with the notifications the view may send. */
class LeadDetailScreen(val leadId: Int, val view: LeadsView) : Screen {
    /**
     * Each instance gets a fresh key, so two detail screens pushed for the same lead each get
     * their own screen model.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        // currentOrThrow fails when no store is provided, and the repository local errors likewise
        // when unset, while pop and the notification host may be null.
        val store = LocalStore.currentOrThrow
        val leadsRepository = LocalLeadsRepository.current
        val pop = LocalPop.current
        val notification = LocalLeadsNotification.current
        // The lambda runs only when no model exists for this screen key, so leadId, view and store
        // come from the first composition.
        val screenModel = rememberScreenModel { LeadDetailScreenModel(leadId, view, store, leadsRepository) }
        val state by screenModel.state.collectAsState()

        // This runs once while the screen stays in composition. onLoad comes first because collect
        // does not return while the screen stays, and events are dropped when no notification host
        // is provided.
        LaunchedEffect(Unit) {
            screenModel.onLoad()
            screenModel.eventsFlow.onEach {
                when (it) {
                    is LeadDetailScreenModel.Events.Notification -> notification?.showNotification(it.title, it.message, it.type)
                }
            }.collect()
        }

        Column(Modifier.fillMaxSize().then(ScreenBackground).verticalScroll(rememberScrollState()).padding(horizontal = 53.dp, vertical = 30.dp)) {
            // The back link appears only when a pop action is provided.
            if (pop != null) LinkText(stringResource(MR.strings.back), pop)
            Spacer(Modifier.height(12.dp))
            TitleText("Lead #$leadId")
            Spacer(Modifier.height(20.dp))
            val lead = state.lead
            // After a failed load the lead stays null and loading is false, so only the title is
            // shown and the error reaches the user as a notification.
            if (state.loading || lead == null) {
                if (state.loading) LoadingComposableUI()
                // This ends the Column's content early, so nothing below is laid out.
                return@Column
            }
            Row(horizontalArrangement = Arrangement.spacedBy(60.dp)) {
                Column(Modifier.width(420.dp)) {
                    LeadInfo(lead)
                    // The flag is read from the model, not from state, since it depends only on
                    // view.
                    if (screenModel.allowNotifyCustomer) {
                        // The button is disabled while any send is in flight, the same flag the
                        // store rows use.
                        ThemeButton(
                            onClick = screenModel::onNotifyCustomer,
                            text = "Notify the customer",
                            enabled = !state.sending,
                            width = 240.dp,
                            modifier = Modifier.padding(top = 24.dp)
                        )
                    }
                }
                if (screenModel.allowNotifyStore) {
                    Column(Modifier.width(480.dp)) {
                        SectionTitle("Nearest stores")
                        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Both fields start from the signed-in store's postal code and country
                            // code, and each keystroke goes straight into state.
                            ThemeTextField(
                                value = state.zipCode, onValueChange = screenModel::onZipCode,
                                label = stringResource(MR.strings.base_store_zipcode), modifier = Modifier.width(160.dp)
                            )
                            ThemeTextField(
                                value = state.country, onValueChange = screenModel::onCountry,
                                label = stringResource(MR.strings.base_store_country), modifier = Modifier.width(120.dp)
                            )
                            // Search is enabled only when both fields are non-blank and no search
                            // is running.
                            ThemeButton(onClick = screenModel::onFindNearestStores, text = "Search", enabled = state.canFindStores, width = 120.dp)
                        }
                        Spacer(Modifier.height(12.dp))
                        // nearestStores is null before the first search, so the else branch with
                        // orEmpty draws nothing. An empty list after a search shows the no stores
                        // message, and a list of three gives three rows.
                        when {
                            state.searching -> LoadingComposableUI()
                            state.nearestStores?.isEmpty() == true -> InfoText(stringResource(MR.strings.no_stores_found))
                            else -> state.nearestStores.orEmpty().forEach {
                                // Each row's lambda captures its own store, so a click notifies
                                // the store of that row.
                                NearestStoreRow(it, enabled = !state.sending) { screenModel.onNotifyStore(it.store) }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LeadInfo(lead: Lead) {
    // A missing customer leaves an empty name line and no phone or e-mail line. A missing brand
    // shows the not provided text.
    val customer = lead.customer
    SectionTitle(stringResource(MR.strings.customer))
    InfoText(customer?.name.orEmpty())
    customer?.let { InfoText(it.phoneCode.formatPhoneNumber(it.phoneNumber)) }
    customer?.email?.let { InfoText(it) }
    SectionTitle(stringResource(MR.strings.checkins_device_manual_device_brand))
    InfoText(lead.brand?.name ?: stringResource(MR.strings.not_provided))
    lead.repairStore?.let { store ->
        SectionTitle("Repair store")
        InfoText(store.name)
        // Null parts are removed by listOfNotNull and blank ones by the filter, so a store with
        // only an address shows one line.
        listOfNotNull(store.address, store.address2, store.postalCode, store.phoneNumber).filter { it.isNotBlank() }.forEach { InfoText(it) }
    }
}

/** A store found near the zip code, with its distance and a button to tell it about the lead. */
@Composable
private fun NearestStoreRow(nearest: NearestStore, enabled: Boolean, onNotify: () -> Unit) {
    Surface(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(8.dp), border = BorderStroke(1.dp, Color(0xFFE0E0E0)), color = Color.White
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(nearest.store.name, fontFamily = Roboto.regular, fontWeight = FontWeight.W500, fontSize = 15.sp, color = Ink)
                // A blank address or postal code is left out before joining, so no stray comma
                // appears. A distance of exactly 0.0 adds the same zip code mark.
                Text(
                    listOf(nearest.store.address, nearest.store.postalCode).filter { it.isNotBlank() }.joinToString(", ") +
                        if (nearest.distance == 0.0) "  (same zip code)" else "",
                    fontFamily = Roboto.regular, fontSize = 13.sp, color = Grey
                )
            }
            // enabled comes from the screen's sending flag, so all rows lock together during a
            // send.
            BorderButtonV2(name = "Notify store", buttonEnabled = enabled, width = 140.dp, callback = onNotify)
        }
    }
}

/**
 * This is the heading style for each block of LeadInfo and for the nearest stores section.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, fontFamily = Roboto.regular, fontWeight = FontWeight.W500, fontSize = 17.sp, color = Ink, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}

/**
 * This is the body text style shared by the lead details and the no stores message.
 */
@Composable
private fun InfoText(text: String) {
    Text(text, fontFamily = Roboto.regular, fontSize = 14.sp, color = Grey, modifier = Modifier.padding(vertical = 3.dp))
}
