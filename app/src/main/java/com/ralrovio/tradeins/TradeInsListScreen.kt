/*
 * The store's trade-in list screen, plus the status chips it filters with. Content reads the
 * store, user, organization and repositories from composition locals, keeps one
 * TradeInsListScreenModel for the screen, and draws from its state. When the screen enters
 * composition it runs a first search and then listens for newly started trade-ins. Each one is
 * written into the shared CurrentTradeIn draft and the customer list is opened; the dashboard root
 * attaches the customer chosen there. Opening a row also resets the draft to that buy-back before
 * its summary is pushed. The credits popup shows only while the model holds a count from a refused
 * start.
 */
package com.ralrovio.tradeins

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalOrganizationRepository
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.checkin.model.tradeins.translate
import dev.icerock.moko.resources.compose.stringResource

/** The store's trade-ins: search, filter by status, open one, start a new one, go to the quotes. */
class TradeInsListScreen : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val user = LocalUser.currentOrThrow
        val organization = LocalOrganization.currentOrThrow
        val repository = LocalTradeInsRepository.current
        val organizationRepository = LocalOrganizationRepository.current
        val navigator = LocalNavigator.currentOrThrow
        // This draft is the one the dashboard root provides. What is written here is what the
        // root's customer listener reads.
        val current = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        // rememberScreenModel keeps the model for the screen's lifetime, so the store, user and
        // organization it captured on first composition stay in it.
        val model = rememberScreenModel { TradeInsListScreenModel(store, user, organization, repository, organizationRepository) }
        val state by model.state.collectAsState()

        // The effect is keyed on Unit, so it starts when the screen enters composition. onSearch
        // has to come first because collect below never returns while the effect lives.
        LaunchedEffect(Unit) {
            model.onSearch()
            model.startedFlow.collect { buyBack ->
                current.value = TradeInDraft(buyBack)
                navigator.push(CustomersList(CheckinFeatureTypes.BUYBACK))
            }
        }

        TradeInFrame("Trade-ins", model) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Each change restarts the search from an empty list with the new query; the
                // chosen statuses stay because onSearch defaults to them.
                SearchBarComposable(width = 378.dp, placeholder = "Search by number, IMEI or model", initialText = state.query, onChange = { model.onSearch(query = it) })
                // The query stays as it is, so only the status filter changes.
                StatusFilter(state.statuses) { model.onSearch(statuses = it) }
                Spacer(Modifier.weight(1f))
                BorderButtonV2(name = "Quotes", width = 140.dp) { navigator.push(TradeInsDashboard.BuyBackQuotes) }
                // The button is disabled while a start is in flight. The model also ignores a
                // second call then, so a double tap charges only once.
                ThemeButton(onClick = model::onNewTradeIn, text = "New trade-in", enabled = !state.starting, width = 200.dp)
            }
            Spacer(Modifier.padding(8.dp))
            // Reaching the end asks the model for the next page. The model ignores this while a
            // page is loading or once a short page marked the end.
            BoxWithScrollBarComposable(
                items = state.buyBacks,
                modifier = Modifier.fillMaxWidth().weight(1f),
                onFetchMoreItems = model::onFetchMore
            ) { _, buyBack ->
                BuyBackRow(buyBack) {
                    // Opening an existing trade-in resets the draft to it, so screens after the
                    // summary act on this buy-back and not on one started earlier.
                    current.value = TradeInDraft(buyBack)
                    navigator.push(TradeInsDashboard.Summary(buyBack.uuid, CheckinFeatureTypes.BUYBACK))
                }
            }
        }

        // The popup is visible exactly while creditsLeft is non-null. Dismissing, cancelling and
        // requesting all clear it, which hides it.
        PopupUI(visible = state.creditsLeft != null, onDismissRequest = model::onCloseCredits, width = 460.dp, height = 260.dp) {
            Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                SectionTitle("Not enough AdCoins")
                Text("A trade-in costs 2 AdCoins; ${state.creditsLeft ?: 0} left.")
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    BorderButtonV2(name = stringResource(MR.strings.cancel), callback = model::onCloseCredits)
                    ThemeButton(onClick = model::onRequestCredits, text = "Request AdCoins", width = 200.dp)
                }
            }
        }
    }
}

/** Chips of the statuses; none chosen means all. */
@Composable
internal fun StatusFilter(chosen: List<TradeinStatusModes>, onChange: (List<TradeinStatusModes>) -> Unit) {
    // Only these three statuses are offered, in this order.
    val all = listOf(TradeinStatusModes.STARTED, TradeinStatusModes.PURCHASED, TradeinStatusModes.CANCELLED)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        all.forEach { status ->
            val on = status in chosen
            BorderButtonV2(name = (if (on) "✓ " else "") + status.translate(), width = 130.dp) {
                // A tap removes a chosen status or appends one that is not chosen. For example,
                // [STARTED] plus a tap on PURCHASED gives [STARTED, PURCHASED]. An empty list is
                // sent as no status filter, so all trade-ins show.
                onChange(if (on) chosen - status else chosen + status)
            }
        }
    }
}
