/*
 * Shows the device selection step for one buyback. A model list, fed by a search bar, sits on the
 * left. Capacity and carrier choices and the best price for the current selection sit on the
 * right. Every tap goes to BuyBackSelectionScreenModel, which also gets the shared draft. The
 * screen reads back state.selection and state flags only. Continue awaits onContinue and pushes
 * the IMEI screen only when it returns true. Choice draws one selectable row of the model list.
 */
package com.ralrovio.tradeins.selection

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.device.LocalDeviceRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.tradeins.InfoLine
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.SectionTitle
import com.ralrovio.tradeins.TradeInFrame
import com.ralrovio.tradeins.TradeInsDashboardScreen
import com.ralrovio.tradeins.money
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/** Model, capacity and carrier of the phone traded in, with the best price for them. */
class BuyBackSelectionScreen(val buybackUuid: String) : Screen {
    /**
     * With a unique key, each instance of this screen gets its own screen model.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val organization = LocalOrganization.currentOrThrow
        val repository = LocalTradeInsRepository.current
        val deviceRepository = LocalDeviceRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val draft = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        val scope = rememberCoroutineScope()
        // The model is created once per screen and handed the shared draft and both repositories.
        val model = rememberScreenModel { BuyBackSelectionScreenModel(buybackUuid, store, organization, draft, repository, deviceRepository) }
        val state by model.state.collectAsState()
        // The current selection is read once per recomposition, and every marker below compares
        // against it.
        val selection = state.selection

        TradeInFrame("Select the device", model) {
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(32.dp)) {
                Column(Modifier.width(420.dp).fillMaxHeight()) {
                    SearchBarComposable(width = 400.dp, placeholder = "Search a model", onChange = model::onSearch)
                    // A model is marked selected by id, not by object equality.
                    BoxWithScrollBarComposable(items = state.models, modifier = Modifier.fillMaxWidth().weight(1f)) { _, item ->
                        Choice(item.name, item.id == selection.model?.id) { model.onSelectModel(item) }
                    }
                }
                Column(Modifier.weight(1f)) {
                    SectionTitle("Capacity")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        state.capacities.forEach { capacity ->
                            BorderButtonV2(name = (if (capacity.id == selection.capacity?.id) "✓ " else "") + capacity.name, width = 110.dp) {
                                model.onSelectCapacity(capacity)
                            }
                        }
                    }
                    SectionTitle("Carrier")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DeviceCarrierModes.entries.forEach { carrier ->
                            BorderButtonV2(name = (if (carrier == selection.carrier) "✓ " else "") + carrier.name.lowercase().replaceFirstChar { it.uppercase() }, width = 130.dp) {
                                model.onSelectCarrier(carrier)
                            }
                        }
                    }
                    SectionTitle("Price")
                    // Brand and model are joined with a space, and an empty brand is left out. If
                    // neither exists, the line gets null.
                    InfoLine("Device", listOfNotNull(selection.brand.ifEmpty { null }, selection.model?.name).joinToString(" ").ifEmpty { null })
                    // While a price is loading, an ellipsis replaces the last price.
                    InfoLine("Best price", if (state.loadingPrice) "…" else selection.topPrice?.money())
                    ThemeButton(
                        onClick = {
                            scope.launch {
                                // Navigation waits for onContinue, so the IMEI screen opens only
                                // after the model reports success.
                                if (model.onContinue()) navigator.push(TradeInsDashboard.BuyBackImei(buybackUuid))
                            }
                        },
                        text = stringResource(MR.strings.trade_ins_continue),
                        enabled = state.canContinue,
                        width = 200.dp,
                        modifier = Modifier.padding(top = 24.dp)
                    )
                }
            }
        }
    }
}

/**
 * A selected row gets the first color and an unselected row the second. The whole row width is
 * clickable.
 */
@Composable
internal fun Choice(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text,
        color = if (selected) Color(0xFF1A73E8) else Color(0xFF434343),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp, horizontal = 4.dp)
    )
}
