/*
 * The manager's tabbed screen over the organization's trade-ins. One TradeInsManagerScreenModel is
 * kept for the screen. The tab row calls onTab, which switches state.tab and loads that tab's
 * data, and the branch below draws only from state. The trade-ins tab opens a summary with the
 * manager feature. The report tab picks a period and lists per-store totals. The contract tab is
 * read-only. The settings tab edits the store's quote settings and saves them on demand. The
 * pricing tab searches for a model and shows its prices per capacity and grade for the chosen
 * carrier.
 */
package com.ralrovio.tradeins

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckinFeatureTypes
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
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.device.LocalDeviceRepository
import com.ralrovio.checkin.model.tradeins.translate
import dev.icerock.moko.resources.compose.stringResource

/** The manager's view of the organization's trade-ins (feature BUYBACK_MANAGER). */
class TradeInsManagerScreen : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val organization = LocalOrganization.currentOrThrow
        val repository = LocalTradeInsRepository.current
        val deviceRepository = LocalDeviceRepository.current
        val navigator = LocalNavigator.currentOrThrow
        // The model's init already runs the first trade-ins search, so the default tab has data
        // without a tap.
        val model = rememberScreenModel { TradeInsManagerScreenModel(store, organization, repository, deviceRepository) }
        val state by model.state.collectAsState()

        TradeInFrame("Trade-ins manager", model) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Labels come from the enum names, lowercased and with underscores as spaces:
                // TRADE_INS reads "trade ins". A tick marks the tab in state.
                TradeInsManagerScreenModel.Tab.entries.forEach { tab ->
                    BorderButtonV2(name = (if (tab == state.tab) "✓ " else "") + tab.name.lowercase().replace('_', ' '), width = 150.dp) { model.onTab(tab) }
                }
            }
            // weight(1f) gives the tab's content the height left under the tab row.
            Column(Modifier.fillMaxWidth().weight(1f).padding(top = 16.dp)) {
                when (state.tab) {
                    TradeInsManagerScreenModel.Tab.TRADE_INS -> {
                        // Each keystroke calls onSearch, which cancels the search in flight, so
                        // the list shows the latest query's result.
                        SearchBarComposable(width = 378.dp, placeholder = "Search by number, IMEI or model", initialText = state.query, onChange = model::onSearch)
                        // No onFetchMoreItems is passed, so the list holds only what the one
                        // search call returned.
                        BoxWithScrollBarComposable(items = state.buyBacks, modifier = Modifier.fillMaxWidth().weight(1f)) { _, buyBack ->
                            BuyBackRow(buyBack) { navigator.push(TradeInsDashboard.Summary(buyBack.uuid, CheckinFeatureTypes.BUYBACK_MANAGER)) }
                        }
                    }
                    TradeInsManagerScreenModel.Tab.REPORT -> {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // These are fixed periods. A tap reloads the report for the last N
                            // days ending now, and the tick follows state.reportDays.
                            listOf(7, 30, 90, 365).forEach { days ->
                                BorderButtonV2(name = (if (days == state.reportDays) "✓ " else "") + "$days days", width = 120.dp) { model.onReportDays(days) }
                            }
                        }
                        SectionTitle("Store · status · trade-ins · invested")
                        // One text line per report row: store id, translated status, count and
                        // amount invested.
                        state.report.forEach { line ->
                            Text("Store ${line.storeId} · ${line.status.translate()} · ${line.total} · ${line.invested.money()}", Modifier.padding(vertical = 3.dp))
                        }
                        // totalInvested skips statusless and cancelled rows, so it can be less
                        // than the sum of the invested amounts listed above.
                        InfoLine("Total invested", state.totalInvested.money())
                    }
                    TradeInsManagerScreenModel.Tab.CONTRACT -> {
                        SectionTitle("Contract checks")
                        // With no checks, this message shows and the loop below draws nothing.
                        if (state.checks.isEmpty()) Text("No contract checks.")
                        state.checks.forEach { Text("• ${it.text}", Modifier.padding(vertical = 3.dp)) }
                        SectionTitle("Contract settings")
                        // While the settings are null (not loaded yet, or failed), both templates
                        // show "Default" and the two signature lines get null.
                        InfoLine("Contract template", state.contractSettings?.contractTemplate ?: "Default")
                        InfoLine("Terms template", state.contractSettings?.termsTemplate ?: "Default")
                        InfoLine("Contract signature", state.contractSettings?.showContractSignature?.toString())
                        InfoLine("Terms signature", state.contractSettings?.showTermsSignature?.toString())
                    }
                    TradeInsManagerScreenModel.Tab.SETTINGS -> Column(Modifier.width(480.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        SectionTitle("Quotes of ${store.name}")
                        // The model keeps only digits and at most three of them, so the field can
                        // never hold text that onSaveSettings would reject as non-numeric.
                        ThemeTextField(value = state.quoteValidDays, onValueChange = model::onQuoteValidDays, label = "Days a quote stays valid")
                        ThemeTextField(value = state.quoteMessage, onValueChange = model::onQuoteMessage, label = "Quote message", singleLine = false, height = 120.dp)
                        // Saving first checks that the days form a number above zero; otherwise a
                        // notification asks for them and nothing is sent.
                        ThemeButton(onClick = model::onSaveSettings, text = stringResource(MR.strings.save), width = 160.dp)
                    }
                    TradeInsManagerScreenModel.Tab.PRICING -> Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
                        Column(Modifier.width(360.dp)) {
                            // Each change searches smartphone models by name, and the list below
                            // shows up to 20 of them.
                            SearchBarComposable(width = 340.dp, placeholder = "Search a model", onChange = model::onModelQuery)
                            state.models.forEach { item ->
                                Text(item.name, Modifier.fillMaxWidth().clickable { model.onModel(item) }.padding(vertical = 6.dp))
                            }
                        }
                        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Changing the carrier reloads the chosen model's prices, since
                                // every price is read for one carrier.
                                DeviceCarrierModes.entries.forEach { carrier ->
                                    BorderButtonV2(name = (if (carrier == state.carrier) "✓ " else "") + carrier.name.lowercase(), width = 130.dp) { model.onCarrier(carrier) }
                                }
                            }
                            // The brand is set only when the prices arrive. Until then the heading
                            // pairs the new model's name with the brand held before.
                            state.model?.let { SectionTitle("${state.brand} ${it.name}") }
                            // One line per capacity, with its grades joined by spaces. An unset
                            // price shows "-": a capacity with grade A priced and grade B unset
                            // reads "A <price>   B -".
                            state.prices.forEach { (capacity, grades) ->
                                Text(capacity.name + ":   " + grades.entries.joinToString("   ") { (grade, price) -> "${grade.name} ${price?.money() ?: "-"}" }, Modifier.padding(vertical = 4.dp))
                                // Campaigns are listed under their capacity; a capacity without
                                // any adds no lines.
                                state.campaigns[capacity].orEmpty().forEach { Text("   Campaign ${it.name}: +${it.bonus.money()}") }
                            }
                        }
                    }
                }
            }
        }
    }
}
