/*
 * Shows the offer step. It builds a BuyBackOfferScreenModel from the carrier status and suggested
 * price given by the caller, then redraws from the model's state and the shared draft. Grade
 * buttons, the offer field and campaign toggles only forward to the model, which recomputes the
 * offer text and the total. Accepting runs the model's suspend onAccept and pushes the purchase
 * screen only when it returns true. Declining makes no model call and goes straight to the
 * not-purchasing screen.
 */
package com.ralrovio.tradeins.offer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.tradeins.InfoLine
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.SectionTitle
import com.ralrovio.tradeins.TradeInFrame
import com.ralrovio.tradeins.TradeInsDashboardScreen
import com.ralrovio.tradeins.money
import kotlinx.coroutines.launch

/** Grade and offer for the tested phone; accepted it goes to the purchase, declined to "not purchasing". */
class BuyBackOfferScreen(
    val buybackUuid: String,
    val carrierLockStatusFromApi: String,
    val suggestedPriceFromApi: Float,
) : Screen {
    /**
     * Each instance gets its own navigator key.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val organization = LocalOrganization.currentOrThrow
        val repository = LocalTradeInsRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val draft = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        // onAccept suspends, so it needs a scope. This one is tied to the composition and is
        // cancelled when the screen leaves it.
        val scope = rememberCoroutineScope()
        // Created once; the constructor arguments are captured at that point, and init starts
        // loading prices right away.
        val model = rememberScreenModel {
            BuyBackOfferScreenModel(buybackUuid, carrierLockStatusFromApi, suggestedPriceFromApi, store, organization, draft, repository)
        }
        val state by model.state.collectAsState()
        val current by draft.collectAsState()

        // loading starts true and is cleared only when the model's init has filled in the prices
        // and campaigns.
        TradeInFrame("Offer", model, loading = state.loading) {
            Column(Modifier.width(640.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Missing parts are dropped. A manufacturer alone shows just that, and with both
                // missing the line is empty.
                InfoLine("Device", listOfNotNull(current.buyBack?.deviceManufacturer, current.buyBack?.deviceModel).joinToString(" "))
                // Shows the raw string from the caller, not the carrier mode the model resolved
                // from it.
                InfoLine("Carrier", carrierLockStatusFromApi)
                InfoLine("Findings", current.issues.joinToString(", ").ifEmpty { "None" })
                SectionTitle("Grade")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The buttons follow the order in which the model built the price map, and the
                    // selected grade is prefixed with a check mark.
                    state.prices.forEach { (grade, price) ->
                        BorderButtonV2(name = (if (grade == state.grade) "✓ " else "") + "${grade.name}  ${price.money()}", width = 130.dp) { model.onGrade(grade) }
                    }
                }
                // Flagged when the text is empty, not a number, or negative. A comma is accepted
                // as the decimal separator.
                ThemeTextField(value = state.offer, onValueChange = model::onOffer, label = "Offer", isError = state.offerValue == null)
                if (state.campaigns.isNotEmpty()) {
                    SectionTitle("Campaigns")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        state.campaigns.forEach { campaign ->
                            val on = campaign == state.campaign
                            // Tapping the selected campaign clears it, so at most one campaign is
                            // chosen at a time.
                            BorderButtonV2(name = (if (on) "✓ " else "") + "${campaign.name} +${campaign.bonus.money()}", width = 220.dp) {
                                model.onCampaign(if (on) null else campaign)
                            }
                        }
                    }
                }
                // The offer plus the chosen bonus; an invalid offer counts as 0.
                InfoLine("Total", state.total.money())
                Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    BorderButtonV2(name = "Decline", width = 160.dp) { navigator.push(TradeInsDashboard.NotPurchasingDevice) }
                    // Navigation waits for onAccept, so the purchase screen opens only after the
                    // grade and acceptance are stored. The button is disabled while saving.
                    ThemeButton(
                        onClick = { scope.launch { if (model.onAccept()) navigator.push(TradeInsDashboard.BuyBackPurchase(buybackUuid, DeviceTypes.SMARTPHONE)) } },
                        text = "Accept offer", enabled = state.offerValue != null && !state.saving, width = 200.dp
                    )
                }
            }
        }
    }
}
