/*
 * Shows the device-test step of a trade-in. A MANUAL test is a list of checkboxes. Any other type
 * shows progress while the connected phone is tested, then the phone's details and findings with a
 * button to test again. Continue calls the model's onSave in a coroutine. Only when the save
 * succeeds does it read the draft, which onSave has just updated, to open the offer with the
 * carrier and top price.
 */
package com.ralrovio.tradeins.test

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.android.uiComposables.uiViews.LocalAndroidDataRepository
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.device.LocalDeviceDataRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.tradeins.InfoLine
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.SectionTitle
import com.ralrovio.tradeins.TradeInFrame
import com.ralrovio.tradeins.TradeInsDashboardScreen
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/** The test of the traded-in phone ([type] IOS/ANDROID: the connected phone; MANUAL: a checklist). */
class TestThisDeviceScreen(
    val type: DeviceTestTypes,
    val deviceType: DeviceTypes,
    val buybackUuid: String,
    val quoteId: Int?,
) : Screen {
    /**
     * A key unique to each instance, so every pushed test screen gets its own screen model.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val repository = LocalTradeInsRepository.current
        // Both tester repositories are passed in; the model uses the one that matches the test
        // type.
        val iosRepository = LocalDeviceDataRepository.current
        val androidRepository = LocalAndroidDataRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val draft = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        // Runs the suspend onSave from a click; it is cancelled when the screen leaves
        // composition.
        val scope = rememberCoroutineScope()
        // Built once per screen. For a non-MANUAL type, building it starts the phone test.
        val model = rememberScreenModel {
            TestThisDeviceScreenModel(type, deviceType, buybackUuid, store, draft, repository, iosRepository, androidRepository)
        }
        val state by model.state.collectAsState()

        TradeInFrame("Test this device", model) {
            Column(Modifier.width(560.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (type == DeviceTestTypes.MANUAL) {
                    // The rows follow the order of the check map. Toggling a check replaces its
                    // entry in place, so the rows do not move.
                    state.checks.forEach { (name, passed) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = passed, onCheckedChange = { model.onCheck(name, it) })
                            Text("$name works", Modifier.padding(start = 4.dp))
                        }
                    }
                } else if (state.testing) {
                    // Shown while the test runs, including the wait for a phone to be plugged in.
                    Text("Testing the connected phone…")
                    LoadingComposableUI()
                } else {
                    // After a failed test the details are null and the lines show nothing, but
                    // Test again is still offered.
                    val info = state.basicInfo
                    InfoLine("Model", info?.modelName)
                    InfoLine("IMEI", info?.imei)
                    InfoLine("Serial number", info?.serialNumber)
                    // A known lock status shows as Locked or Unlocked; an unknown one leaves the
                    // line empty.
                    InfoLine("Carrier lock", info?.carrierLockStatus?.let { if (it) "Locked" else "Unlocked" })
                    SectionTitle("Findings")
                    // One finding per line, or "No issues found" when there are none.
                    Text(state.issues.joinToString("\n").ifEmpty { "No issues found" })
                    BorderButtonV2(name = "Test again", width = 160.dp, callback = model::runTest)
                }
                // Enabled only when no test or save is running. A non-MANUAL test must also have
                // read the phone's details.
                ThemeButton(
                    onClick = {
                        scope.launch {
                            // Navigates only after a successful save.
                            if (model.onSave()) {
                                // Read after onSave, so it holds the carrier that onSave may have
                                // set to LOCKED.
                                val current = draft.value
                                // The offer screen gets the carrier's name and the top price as a
                                // Float, or 0 when no price was read.
                                navigator.push(
                                    TradeInsDashboard.BuyBackOffer(
                                        buybackUuid,
                                        current.carrier.name,
                                        (current.topPrice ?: 0.0).toFloat()
                                    )
                                )
                            }
                        }
                    },
                    text = stringResource(MR.strings.trade_ins_continue),
                    enabled = !state.testing && !state.saving && (type == DeviceTestTypes.MANUAL || state.basicInfo != null),
                    width = 200.dp,
                    modifier = Modifier.padding(top = 16.dp)
                )
            }
        }
    }
}
