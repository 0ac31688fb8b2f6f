/*
 * Draws quote screens in two modes, chosen by whether quoteUuid is set. With a uuid it shows one
 * quote's details and, while the quote is SENT, a button that converts it. The result is written
 * into the shared trade-in draft before the IMEI screen is pushed. Without a uuid it shows a
 * searchable list, filtered by status, beside a form for a new quote. Every input goes straight to
 * a BuyBackQuoteScreenModel handler, and the screen redraws from the model's state.
 */
package com.ralrovio.tradeins.quotes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinQuoteStatuses
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalOrganizationRepository
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.formatShortV2
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.customer.LocalCustomerRepository
import com.ralrovio.checkin.device.LocalDeviceRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.tradeins.InfoLine
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.SectionTitle
import com.ralrovio.tradeins.TradeInFrame
import com.ralrovio.tradeins.TradeInsDashboardScreen
import com.ralrovio.tradeins.money
import kotlinx.coroutines.launch

/** The quotes (no [quoteUuid]: list and new quote) or one quote, which can be converted into a trade-in. */
class BuyBackQuoteScreen(val quoteUuid: String? = null) : Screen {
    /**
     * With a unique key, each instance of this screen gets its own screen model and does not share
     * one with another quote screen.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val organization = LocalOrganization.currentOrThrow
        val navigator = LocalNavigator.currentOrThrow
        val repository = LocalTradeInsRepository.current
        val deviceRepository = LocalDeviceRepository.current
        val customerRepository = LocalCustomerRepository.current
        val organizationRepository = LocalOrganizationRepository.current
        // This is the trade-in draft shared through the composition. It is written here only after
        // a successful conversion.
        val draft = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        val scope = rememberCoroutineScope()
        // The uuid is passed to the model as an Int. toIntOrNull gives null for text that isn't a
        // number.
        val model = rememberScreenModel {
            BuyBackQuoteScreenModel(quoteUuid?.toIntOrNull(), store, organization, repository, deviceRepository, customerRepository, organizationRepository)
        }
        val state by model.state.collectAsState()

        // Detail mode returns early, so the list and the new-quote form are never drawn alongside
        // a single quote.
        if (quoteUuid != null) {
            TradeInFrame("Quote #$quoteUuid", model) {
                // Until the model has loaded the quote, the frame body stays empty.
                val quote = state.quote ?: return@TradeInFrame
                InfoLine("Customer", state.quoteCustomer?.let { "${it.name} +${it.phoneCode} ${it.phoneNumber}" })
                InfoLine("Device", state.quoteModel?.name)
                InfoLine("Carrier", quote.deviceCarrierMode?.name)
                InfoLine("Offer", quote.offer.money())
                InfoLine("Status", quote.status.name)
                InfoLine("Sent", quote.createTime?.formatShortV2())
                // Only quotes whose status is SENT can be converted.
                if (quote.status == TradeinQuoteStatuses.SENT) {
                    ThemeButton(
                        onClick = {
                            scope.launch {
                                // A null result means onConvert has already notified the failure.
                                // The draft is written before navigating, so it is already in
                                // place when the IMEI screen opens.
                                model.onConvert()?.let { converted ->
                                    draft.value = converted
                                    // The !! holds because onConvert builds every draft it returns
                                    // with a buyBack.
                                    navigator.push(TradeInsDashboard.BuyBackImei(converted.buyBack!!.uuid))
                                }
                            }
                        },
                        text = "Convert to trade-in", enabled = !state.busy, width = 240.dp, modifier = Modifier.padding(top = 16.dp)
                    )
                }
            }
            return
        }

        TradeInFrame("Quotes", model) {
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(40.dp)) {
                Column(Modifier.weight(1f)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Every keystroke searches again. onSearch cancels the search still
                        // running, so only the latest query fills the list.
                        SearchBarComposable(width = 300.dp, placeholder = "Search quotes", initialText = state.query, onChange = { model.onSearch(query = it) })
                        // There is one toggle per status. With none selected, the model searches
                        // all statuses.
                        TradeinQuoteStatuses.entries.forEach { status ->
                            val on = status in state.statuses
                            BorderButtonV2(name = (if (on) "✓ " else "") + status.name.lowercase(), width = 120.dp) {
                                // A status already on is removed and one that is off is added. For
                                // example, tapping the SENT toggle while SENT is on leaves the
                                // other selected statuses.
                                model.onSearch(statuses = if (on) state.statuses - status else state.statuses + status)
                            }
                        }
                    }
                    // A quote whose customer wasn't found shows "customer <id>" in place of a
                    // name.
                    BoxWithScrollBarComposable(items = state.quotes, modifier = Modifier.fillMaxWidth().weight(1f)) { _, quote ->
                        Text(
                            "#${quote.id}   ${state.quoteCustomers[quote.customerId]?.name ?: "customer ${quote.customerId}"}   ${quote.offer.money()}   ${quote.status.name}   ${quote.createTime?.formatShortV2().orEmpty()}",
                            Modifier.fillMaxWidth().clickable { navigator.push(TradeInsDashboard.Quote(quote.id.toString())) }.padding(vertical = 8.dp)
                        )
                    }
                }
                Column(Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle("New quote")
                    // Typing searches customers, and the model keeps at most 8 suggestions below
                    // the field.
                    ThemeTextField(value = state.customerQuery, onValueChange = model::onCustomerQuery, label = "Customer")
                    // Choosing a suggestion sets the customer, empties this list and puts the name
                    // in the field.
                    state.customers.forEach { customer ->
                        Text("${customer.name} +${customer.phoneCode} ${customer.phoneNumber}", Modifier.clickable { model.onCustomer(customer) }.padding(4.dp))
                    }
                    // After a model is chosen, its name is shown as the placeholder.
                    SearchBarComposable(width = 400.dp, placeholder = state.model?.name ?: "Search a model", onChange = model::onModelQuery)
                    state.models.forEach { item -> Text(item.name, Modifier.clickable { model.onModel(item) }.padding(4.dp)) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Capacities appear only after a model is chosen. Picking one asks the
                        // model for a suggested offer.
                        state.capacities.forEach { capacity ->
                            BorderButtonV2(name = (if (capacity == state.capacity) "✓ " else "") + capacity.name, width = 100.dp) { model.onCapacity(capacity) }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Changing the carrier also asks for a new suggested offer for the current
                        // model and capacity.
                        DeviceCarrierModes.entries.forEach { carrier ->
                            BorderButtonV2(name = (if (carrier == state.carrier) "✓ " else "") + carrier.name.lowercase(), width = 130.dp) { model.onCarrier(carrier) }
                        }
                    }
                    // The offer stays editable, but a later suggestion replaces whatever was
                    // typed.
                    ThemeTextField(value = state.offer, onValueChange = model::onOffer, label = "Offer")
                    // Enabled only while canSend holds: a customer, model and capacity are set,
                    // the offer is positive, and the model is not busy.
                    ThemeButton(onClick = model::onSend, text = "Send quote", enabled = state.canSend, width = 200.dp)
                }
            }
        }
    }
}
