/*
 * Shows the final purchase step for an accepted offer in two columns. The left column holds the
 * customer, device, offer, contract text and link, signature status and contract checks. The right
 * column holds file uploads, the payout method and payment details. Every action goes through a
 * BuyBackPurchaseScreenModel built from the store, user, organization, shared draft and both
 * repositories; the screen itself keeps only the flag that opens the file chooser. Purchase runs
 * the model's suspend onPurchase and, on success, clears the stack to its root and opens this
 * buy-back's summary.
 */
package com.ralrovio.tradeins.purchase

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.compose.FileChooserDialog
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.customer.LocalCustomerRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.tradeins.InfoLine
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.SectionTitle
import com.ralrovio.tradeins.TradeInFrame
import com.ralrovio.tradeins.TradeInsDashboardScreen
import com.ralrovio.tradeins.money
import kotlinx.coroutines.launch

/** Contract, signature, photos and payout of an accepted offer, then the purchase. */
class BuyBackPurchaseScreen(val buybackUuid: String, val deviceType: DeviceTypes) : Screen {
    /**
     * Each instance gets its own navigator key.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val user = LocalUser.currentOrThrow
        val organization = LocalOrganization.currentOrThrow
        val repository = LocalTradeInsRepository.current
        val customerRepository = LocalCustomerRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val draft = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        // onPurchase suspends, so it runs in a scope that is cancelled when the screen leaves
        // composition.
        val scope = rememberCoroutineScope()
        // Created once per screen; the locals and both repositories are captured at that point.
        val model = rememberScreenModel {
            BuyBackPurchaseScreenModel(buybackUuid, store, user, organization, draft, repository, customerRepository)
        }
        val state by model.state.collectAsState()
        // Plain UI state, remembered across recompositions, that only controls whether the dialog
        // at the end is shown.
        var choosingFiles by remember { mutableStateOf(false) }

        TradeInFrame("Purchase", model, loading = state.loading) {
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(40.dp)) {
                // Takes the width left over by the fixed 420.dp column and the 40.dp gap, and
                // scrolls on its own so a long contract does not push the right column.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    // While the customer is not loaded the value is null.
                    InfoLine("Customer", state.customer?.let { "${it.name} +${it.phoneCode} ${it.phoneNumber}" })
                    InfoLine("Device", state.buyBack?.let { "${it.deviceManufacturer.orEmpty()} ${it.deviceModel.orEmpty()} (${it.imei.orEmpty()})" })
                    InfoLine("Grade", state.buyBack?.grade?.name)
                    InfoLine("Offer", state.buyBack?.cost.money())
                    SectionTitle("Contract")
                    Text(state.contractText)
                    InfoLine("Contract link", state.contractLink)
                    Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        BorderButtonV2(name = "Send by SMS", width = 180.dp, callback = model::onSendContract)
                        // Asks the model to reload the contract, which is how the signature line
                        // below gets updated.
                        BorderButtonV2(name = "Check signature", width = 180.dp, callback = model::onRefreshSignature)
                    }
                    // A null contract is shown as not signed.
                    InfoLine("Signature", state.contract?.let { "Signed by ${it.signature.orEmpty()}" } ?: "Not signed yet")
                    if (state.checks.isNotEmpty()) SectionTitle("Contract checks")
                    state.checks.forEach { check ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A box is ticked when the check's id is in the ticked set; the model
                            // receives the check and the new value.
                            Checkbox(checked = check.id in state.ticked, onCheckedChange = { model.onTick(check, it) })
                            Text(check.text)
                        }
                    }
                }
                Column(Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle("Photos and files")
                    // Only raises the flag; the dialog itself is composed at the end of Content.
                    BorderButtonV2(name = "Add photos or files", width = 220.dp) { choosingFiles = true }
                    state.uploaded.forEach { Text(it) }
                    SectionTitle("Payout method")
                    // The selected method is marked by comparing it to state.payoutMethod.
                    state.payoutMethods.forEach { method ->
                        BorderButtonV2(name = (if (method == state.payoutMethod) "✓ " else "") + method.name, width = 260.dp) { model.onPayoutMethod(method) }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        ThemeTextField(value = state.newPayoutMethod, onValueChange = model::onNewPayoutMethod, label = "New method", modifier = Modifier.width(260.dp))
                        // Sends the text typed in the field beside it to the model.
                        BorderButtonV2(name = "Add", width = 90.dp, callback = model::onAddPayoutMethod)
                    }
                    ThemeTextField(value = state.paymentDetails, onValueChange = model::onPaymentDetails, label = "Payment details")
                    // Enabled purely by the model's canPurchase.
                    ThemeButton(
                        onClick = {
                            scope.launch {
                                if (model.onPurchase()) {
                                    // The stack is cleared before the summary is pushed, so going
                                    // back from the summary returns to the root rather than to
                                    // this purchase flow.
                                    navigator.popUntilRoot()
                                    navigator.push(TradeInsDashboard.Summary(buybackUuid, CheckinFeatureTypes.BUYBACK))
                                }
                            }
                        },
                        text = "Purchase", enabled = state.canPurchase, width = 220.dp, modifier = Modifier.padding(top = 16.dp).height(44.dp)
                    )
                }
            }
        }

        if (choosingFiles) {
            // Limited to those extensions, with several files allowed. The flag is reset first,
            // and a null result uploads nothing.
            FileChooserDialog(listOf("jpg", "jpeg", "png", "pdf"), isMultiMode = true) { files ->
                choosingFiles = false
                files?.let(model::onUpload)
            }
        }
    }
}
