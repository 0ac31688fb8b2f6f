/*
 * Shows the trade-in being cancelled, takes a free-text reason and cancels that trade-in through
 * the repository. Content reads the repository, navigator and current trade-in draft from
 * composition locals, then builds the screen model once. It draws everything from the model's
 * collected state. The model keeps the trade-in, the reason and a saving flag. onReason changes
 * the reason, and onConfirm sets saving around the repository call and reports whether the cancel
 * succeeded. The button runs onConfirm in the composition's coroutine scope and pops back to the
 * navigator's root only on success.
 */
package com.ralrovio.tradeins.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.adcentral.client.model.tradeins.BuyBack
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.tradeins.InfoLine
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.TradeInFrame
import com.ralrovio.tradeins.TradeInScreenModel
import com.ralrovio.tradeins.TradeInsDashboardScreen
import kotlinx.coroutines.launch

/** The customer keeps the phone: the current trade-in is cancelled with the reason given. */
class NotPurchasingDeviceScreen : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so separate instances of this screen keep
     * separate entries in the navigator and its screen-model store.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val repository = LocalTradeInsRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val draft = compositionLocalValue(TradeInsDashboardScreen.CurrentTradeIn)
        val scope = rememberCoroutineScope()
        // The factory runs only when no model is stored for this screen yet, so the draft's
        // buyBack is captured once, at first composition; later changes to the draft do not reach
        // the model.
        val model = rememberScreenModel { NotPurchasingDeviceScreenModel(draft.value.buyBack, repository) }
        val state by model.state.collectAsState()

        TradeInFrame("Not purchasing the device", model) {
            Column(Modifier.width(560.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The value is null when there is no trade-in. Otherwise trade-in 42 with model
                // "Pixel 7" reads "#42 Pixel 7", and a null deviceModel reads "#42 ".
                InfoLine("Trade-in", state.buyBack?.let { "#${it.id} ${it.deviceModel.orEmpty()}" })
                // Each keystroke goes to the model untrimmed; trimming happens only on confirm.
                ThemeTextField(value = state.reason, onValueChange = model::onReason, label = "Reason", singleLine = false, height = 120.dp)
                // Pops back to the previous screen without touching the trade-in.
                BorderButtonV2(name = "Back to the offer", width = 200.dp) { navigator.pop() }
                // Enabled only with a trade-in, a reason that is not all whitespace, and no save
                // in flight. The saving check keeps a second tap from sending a second cancel.
                // onConfirm suspends, so it is launched in the scope.
                ThemeButton(
                    onClick = { scope.launch { if (model.onConfirm()) navigator.popUntilRoot() } },
                    text = "Cancel trade-in", enabled = state.buyBack != null && state.reason.isNotBlank() && !state.saving, width = 200.dp
                )
            }
        }
    }
}

/**
 * Starts from State(buyBack). update and notify come from TradeInScreenModel.
 */
class NotPurchasingDeviceScreenModel(
    buyBack: BuyBack?,
    private val repository: TradeInsRepository,
) : TradeInScreenModel<NotPurchasingDeviceScreenModel.State>(State(buyBack)) {

    data class State(val buyBack: BuyBack?, val reason: String = "", val saving: Boolean = false)

    fun onReason(value: String) = update { it.copy(reason = value) }

    /** Cancels the trade-in; true when done. */
    suspend fun onConfirm(): Boolean {
        // With no trade-in it answers false and leaves state and repository untouched.
        val buyBack = state.value.buyBack ?: return false
        update { it.copy(saving = true) }
        // A non-null repository result counts as cancelled. The reason is trimmed, so "  kept it
        // \n" is sent as "kept it".
        val cancelled = repository.cancelTradeIn(buyBack.id, state.value.reason.trim()) != null
        // saving is cleared on failure as well as on success, which enables the button again for a
        // retry.
        update { it.copy(saving = false) }
        // On failure the screen stays open, because the caller pops only on true.
        if (!cancelled) notify("The trade-in could not be cancelled.")
        return cancelled
    }
}
