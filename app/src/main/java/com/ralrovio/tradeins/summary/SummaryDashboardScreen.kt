/*
 * Shows one trade-in as a Voyager screen: a left column with its details and actions and a right
 * column with its activity feed. All data comes from SummaryDashboardScreenModel's state, and
 * every action calls into that model, which reloads after a change succeeds. The two Continue
 * buttons and Change customer first put the loaded trade-in and customer into the shared
 * CurrentTradeIn draft, because the next screens read from that draft. Which buttons show depends
 * on the trade-in's status, on whether a payout transaction exists, on the payment status and on
 * the feature the screen was opened with.
 */
package com.ralrovio.tradeins.summary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.tradein.TradeinPaymentStatus
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.client.model.tradeins.BuyBackActivityFeedItem
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.formatShortV2
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.customer.LocalCustomerRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.checkin.model.tradeins.getStandardGrading
import com.ralrovio.checkin.model.tradeins.translate
import com.ralrovio.tradeins.InfoLine
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.SectionTitle
import com.ralrovio.tradeins.TradeInDraft
import com.ralrovio.tradeins.TradeInFrame
import com.ralrovio.tradeins.TradeInsDashboardScreen
import com.ralrovio.tradeins.money

/** One trade-in with its activity feed; an unfinished one can be continued. */
class SummaryDashboardScreen(val buybackUuid: String, val feature: CheckinFeatureTypes) : Screen {
    /**
     * A key unique to each instance, so rememberScreenModel keeps a separate model for every
     * pushed summary.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val repository = LocalTradeInsRepository.current
        val customerRepository = LocalCustomerRepository.current
        val navigator = LocalNavigator.currentOrThrow
        // The draft shared by the trade-in steps; the buttons below write to it before navigating.
        val draft = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        // Built on first composition and kept across recompositions; later changes to the
        // arguments do not reach it.
        val model = rememberScreenModel { SummaryDashboardScreenModel(buybackUuid, feature, store, repository, customerRepository) }
        val state by model.state.collectAsState()
        // The regrade price text lives only in the composition, as raw text; it is parsed when a
        // grade button is drawn and tapped.
        var regradePrice by remember { mutableStateOf("") }

        // Runs each time the screen comes back into view (the trade-in may have moved on).
        LaunchedEffect(Unit) { model.load() }

        // The title shows no number until the trade-in has loaded.
        TradeInFrame("Trade-in #${state.buyBack?.id ?: ""}", model, loading = state.loading) {
            // The body stays empty until a trade-in has loaded, including after a failed read.
            val buyBack = state.buyBack ?: return@TradeInFrame
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(40.dp)) {
                Column(Modifier.width(520.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    InfoLine("Status", buyBack.status.translate())
                    // Without a loaded customer the line gets null rather than a partial name and
                    // phone.
                    InfoLine("Customer", state.customer?.let { "${it.name} +${it.phoneCode} ${it.phoneNumber}" })
                    InfoLine("Device", "${buyBack.deviceManufacturer.orEmpty()} ${buyBack.deviceModel.orEmpty()}")
                    InfoLine("IMEI", buyBack.imei)
                    InfoLine("Grade", buyBack.grade?.name)
                    InfoLine("Offer", buyBack.cost.money())
                    InfoLine("Contract", state.contract?.let { "Signed by ${it.signature.orEmpty()}" } ?: "Not signed")
                    // The payout shown is the initial offer plus the super value. For example, 100
                    // and 20 show as 120, formatted by money().
                    InfoLine("Payout", state.transaction?.let { "${it.type} ${(it.initialOffer + it.superValue).money()}" })
                    InfoLine("Payment", buyBack.paymentStatus?.name)
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // STARTED resumes at model selection and APPROVED at the purchase step.
                        // Any other status has no Continue button.
                        when (buyBack.status) {
                            TradeinStatusModes.STARTED -> ThemeButton(onClick = {
                                draft.value = TradeInDraft(buyBack, state.customer)
                                navigator.push(TradeInsDashboard.BuyBackSelection(buybackUuid))
                            }, text = "Continue", width = 160.dp)
                            // Seeds the draft the same way as for STARTED, then opens purchase for
                            // a smartphone.
                            TradeinStatusModes.APPROVED -> ThemeButton(onClick = {
                                draft.value = TradeInDraft(buyBack, state.customer)
                                navigator.push(TradeInsDashboard.BuyBackPurchase(buybackUuid, DeviceTypes.SMARTPHONE))
                            }, text = "Continue", width = 160.dp)
                            else -> {}
                        }
                        // The customer can be changed only while the trade-in is STARTED. The
                        // draft is seeded first, then the customer list opens for the BUYBACK
                        // feature.
                        if (buyBack.status == TradeinStatusModes.STARTED) {
                            BorderButtonV2(name = "Change customer", width = 180.dp) {
                                draft.value = TradeInDraft(buyBack, state.customer)
                                navigator.push(CustomersList(CheckinFeatureTypes.BUYBACK))
                            }
                        }
                        // A voucher needs a payout transaction; the model also checks this before
                        // printing.
                        if (state.transaction != null) BorderButtonV2(name = "Print voucher", width = 160.dp, callback = model::onPrintVoucher)
                        // Mark paid shows only while a payout exists and its payment is not yet
                        // PAID. After a successful change the reload hides the button.
                        if (state.transaction != null && buyBack.paymentStatus != TradeinPaymentStatus.PAID) {
                            BorderButtonV2(name = "Mark paid", width = 140.dp, callback = model::onPaid)
                        }
                    }
                    // The model leaves this list empty for a locked status, which hides the whole
                    // section.
                    if (state.nextStatuses.isNotEmpty()) {
                        SectionTitle("Change status")
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // One button per allowed status; a successful change reloads the
                            // screen.
                            state.nextStatuses.forEach { status -> BorderButtonV2(name = status.translate(), width = 140.dp) { model.onStatus(status) } }
                        }
                    }
                    // Regrading is offered only when the screen was opened for the buyback
                    // manager.
                    if (feature == CheckinFeatureTypes.BUYBACK_MANAGER) {
                        SectionTitle("Regrade")
                        ThemeTextField(value = regradePrice, onValueChange = { regradePrice = it }, label = "Guaranteed price", modifier = Modifier.width(220.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            getStandardGrading().forEach { grade ->
                                BorderButtonV2(name = grade.name, width = 70.dp, buttonEnabled = regradePrice.toDoubleOrNull() != null) {
                                    model.onRegrade(grade, regradePrice.toDouble())
                                }
                            }
                        }
                    }
                }
                Column(Modifier.weight(1f)) {
                    SectionTitle("Activity")
                    // One row per feed entry, with the entry's items joined by "; ".
                    BoxWithScrollBarComposable(items = state.feed, modifier = Modifier.fillMaxWidth().weight(1f)) { _, feed ->
                        val items = feed.items.joinToString("; ") {
                            // For example, an entry with three photos and one contract file reads
                            // "3 photos; 1 contract files".
                            when (it) {
                                is BuyBackActivityFeedItem.AdditionalPhotos -> "${it.imageIds.size} photos"
                                is BuyBackActivityFeedItem.ContractFiles -> "${it.imageList.size} contract files"
                            }
                        }
                        // An entry with no creation time shows only its items, after the spaces.
                        Text("${feed.createTime?.formatShortV2().orEmpty()}  $items")
                    }
                }
            }
        }
    }
}
