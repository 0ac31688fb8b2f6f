/*
 * Renders the IMEI step of a buy-back. It builds a BuyBackImeiScreenModel from the store, the
 * shared trade-in draft flow and the repository, then redraws from two flows: the model's state
 * and the draft itself. Typing, the two condition checkboxes and the check button are all
 * forwarded to the model. The result block appears once the model holds a lookup result, and the
 * testing buttons appear only after the model reports the IMEI saved. From there the screen pushes
 * either a connected-device test or a manual test, and each carries the buy-back's identity.
 */
package com.ralrovio.tradeins.imei

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.checkIn.tickets.connection.TradeInsDeviceConnectionScreen
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.tradeins.InfoLine
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.SectionTitle
import com.ralrovio.tradeins.TradeInFrame
import com.ralrovio.tradeins.TradeInsDashboardScreen

/** IMEI, blacklist, carrier and Samsung checks; then the phone is tested (connected or by hand). */
class BuyBackImeiScreen(val buybackUuid: String) : Screen {
    /**
     * Each instance gets its own key, so the navigator tells two screens for the same buybackUuid
     * apart.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val repository = LocalTradeInsRepository.current
        val navigator = LocalNavigator.currentOrThrow
        // The same MutableStateFlow instance is handed to the model, so the buy-back the model
        // writes into the draft after saving appears in current below.
        val draft = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        // The model is created once per screen and kept across recompositions. The uuid and locals
        // are captured at creation, so later changes to them do not reach the model.
        val model = rememberScreenModel { BuyBackImeiScreenModel(buybackUuid, store, draft, repository) }
        val state by model.state.collectAsState()
        val current by draft.collectAsState()

        TradeInFrame("IMEI check", model) {
            Column(Modifier.width(520.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                ThemeTextField(value = state.imei, onValueChange = model::onImeiChange, label = "IMEI", placeholder = "15 digits")
                Check("The phone turns on", state.canTurnOn, model::onCanTurnOn)
                Check("The phone is broken", state.isBroken, model::onBroken)
                // Enabled only for exactly 15 digits while no lookup is running, which matches the
                // early return in onCheck. onImeiChange already strips non-digits and caps the
                // length at 15.
                ThemeButton(onClick = model::onCheck, text = "Check IMEI", enabled = state.validFormat && !state.checking, width = 200.dp)
                state.gsm?.let { gsm ->
                    SectionTitle("Result")
                    InfoLine("IMEI", state.invalidMessage ?: "Valid")
                    InfoLine("Blacklist", if (state.blacklisted) "Blacklisted" else "Clean")
                    // An empty simLock string is treated like a missing one, so both show Unknown.
                    InfoLine("Carrier", gsm.prolog?.simLock?.ifEmpty { null } ?: "Unknown")
                    // samsungBurned stays null unless the model ran the mark lookup, so this whole
                    // block is hidden for phones that fail the isSamsung check.
                    state.samsungBurned?.let { burned ->
                        InfoLine("Samsung trade-in mark", if (burned) "Marked" else "Not marked")
                        // Offered only while unmarked and after the save, so marking always
                        // applies to an IMEI already stored on the trade-in.
                        if (!burned && state.saved) BorderButtonV2(name = "Mark as traded in", width = 220.dp, callback = model::onBurnSamsung)
                    }
                }
                // checked requires a lookup with no invalid message, so an IMEI reported as
                // invalid never shows this button, even if it is blacklisted.
                if (state.checked && state.blacklisted) {
                    ThemeButton(onClick = { navigator.push(TradeInsDashboard.NotPurchasingDevice) }, text = "Not purchasing", width = 200.dp)
                }
                if (state.saved) {
                    SectionTitle("Test the phone")
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The connected tests need the saved buy-back from the draft. While the
                        // draft has none, only the manual test is offered.
                        val buyBack = current.buyBack
                        if (buyBack != null) {
                            ThemeButton(onClick = {
                                navigator.push(TradeInsDeviceConnectionScreen(CheckinFeatureTypes.BUYBACK, buyBack, DeviceTypes.SMARTPHONE, DeviceTestTypes.IOS))
                            }, text = "Connect iPhone", width = 180.dp)
                            ThemeButton(onClick = {
                                navigator.push(TradeInsDeviceConnectionScreen(CheckinFeatureTypes.BUYBACK, buyBack, DeviceTypes.SMARTPHONE, DeviceTestTypes.ANDROID))
                            }, text = "Connect Android", width = 180.dp)
                        }
                        BorderButtonV2(name = "Manual test", width = 180.dp) {
                            // The manual test is identified by this screen's uuid and the draft's
                            // quoteId, not by the saved buy-back.
                            navigator.push(TradeInsDashboard.TestThisDevice(DeviceTestTypes.MANUAL, DeviceTypes.SMARTPHONE, buybackUuid, current.quoteId))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Only the box forwards the new value; the label beside it has no click handler.
 */
@Composable
internal fun Check(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(text, Modifier.padding(start = 4.dp))
    }
}
