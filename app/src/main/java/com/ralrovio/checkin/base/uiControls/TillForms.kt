/*
 * Builds Compose screens for managing a till: a menu of three till actions, plus popups for
 * counting the till and for moving money in or out. Each popup keeps its field text in remembered
 * state and parses it to Double on every recomposition. Submit is enabled only when the parsed
 * values pass that popup's checks. Submit calls onSelect and then onClose, while cancel calls only
 * onCancel. All the forms share TillForm for layout, TillField for the inputs and TillButton for
 * the buttons.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/** An outlined button whose border doubles for a moment when it is clicked. */
@Composable
fun DoubleBorderButton(text: String, onClick: () -> Unit) {
    val isSelected = remember { mutableStateOf(false) }
    // The effect restarts each time the flag changes and acts only when it is true. A second click
    // while the flag is already true leaves the key unchanged, so it does not start a new run.
    LaunchedEffect(isSelected.value) { if (isSelected.value) doubleBorderButtonReset(isSelected) }
    // The flag is set before the caller's onClick runs, and the border is 2dp while the flag is
    // true and 1dp otherwise.
    OutlinedButton(
        onClick = { isSelected.value = true; onClick() },
        modifier = Modifier.height(48.dp),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(if (isSelected.value) 2.dp else 1.dp, Color(0xFF179E8A)),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color.White)
    ) {
        Text(text, color = Color(0xFF179E8A), fontSize = 16.sp, fontFamily = Roboto.medium)
    }
}

/** The till menu: choose a till count, money in or money out; [onClose] closes it. */
@Composable
fun ManageTill(onClose: () -> Unit, onSelect: (StoreExpensesTypes) -> Unit) {
    // The three action buttons report a StoreExpensesTypes value and do not close the menu
    // themselves, so closing is left to the caller. Only the cancel button calls onClose.
    TillForm(stringResource(AR.strings.manage_till)) {
        TillButton(stringResource(AR.strings.till_count), true) { onSelect(StoreExpensesTypes.TILL_COUNT) }
        TillButton(stringResource(AR.strings.money_in), true) { onSelect(StoreExpensesTypes.MONEY_IN) }
        TillButton(stringResource(AR.strings.money_out), true) { onSelect(StoreExpensesTypes.MONEY_OUT) }
        TillButton(stringResource(AR.strings.cancel), false, onClick = onClose)
    }
}

/**
 * Till count form: the amount counted and the amount deposited (both required numbers, the deposit
 * at most the count) and notes; [remaining] is what the till should hold.
 */
@Composable
fun TillCountPopup(
    prefix: String,
    remaining: Double,
    onClose: () -> Unit,
    onSelect: (counted: Double, deposited: Double, notes: String) -> Unit,
    onCancel: () -> Unit
) {
    val counted = remember { mutableStateOf("") }
    val deposited = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    // Empty or non-numeric text parses to null, which keeps submit disabled until both fields hold
    // numbers.
    val countedValue = counted.value.toDoubleOrNull()
    val depositedValue = deposited.value.toDoubleOrNull()
    TillForm(stringResource(AR.strings.till_count)) {
        // When format2Decimals yields null, the line shows 0.00 after the prefix.
        Text("${stringResource(AR.strings.remaining_in_till)}: $prefix${remaining.format2Decimals() ?: "0.00"}")
        TillField(stringResource(AR.strings.counted_in_till), counted)
        TillField(stringResource(AR.strings.deposited), deposited)
        TillField(stringResource(AR.strings.notes), notes)
        // For example, counted "50" with deposited "60" fails 60 <= 50, so submit stays disabled.
        // The ?: 0.0 fallbacks are never reached while the button is enabled.
        TillButton(
            stringResource(AR.strings.button_submit), true,
            enabled = countedValue != null && depositedValue != null && depositedValue <= countedValue
        ) { onSelect(countedValue ?: 0.0, depositedValue ?: 0.0, notes.value); onClose() }
        TillButton(stringResource(AR.strings.cancel), false, onClick = onCancel)
    }
}

/** Money put into the till: a positive amount and notes. */
@Composable
fun MoneyInPopup(
    prefix: String,
    onClose: () -> Unit,
    onSelect: (amount: Double, notes: String) -> Unit,
    onCancel: () -> Unit
) = MoneyForm(stringResource(AR.strings.money_in), prefix, null, onClose, onSelect, onCancel)

/** Money taken from the till: a positive amount no larger than [remaining], and notes. */
@Composable
fun MoneyOutPopup(
    prefix: String,
    remaining: Double,
    onClose: () -> Unit,
    onSelect: (amount: Double, notes: String) -> Unit,
    onCancel: () -> Unit
) = MoneyForm(stringResource(AR.strings.money_out), prefix, remaining, onClose, onSelect, onCancel)

/**
 * Shared body of the money popups. A null limit means no upper bound and no remaining line.
 * MoneyOutPopup passes remaining, and MoneyInPopup passes null.
 */
@Composable
private fun MoneyForm(
    title: String,
    prefix: String,
    limit: Double?,
    onClose: () -> Unit,
    onSelect: (Double, String) -> Unit,
    onCancel: () -> Unit
) {
    // The text lives only while this form stays in composition, so reopening the popup starts with
    // empty fields.
    val amount = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val value = amount.value.toDoubleOrNull()
    TillForm(title) {
        limit?.let { Text("${stringResource(AR.strings.remaining_in_till)}: $prefix${it.format2Decimals() ?: "0.00"}") }
        TillField("${stringResource(AR.strings.amount)} ($prefix)", amount)
        TillField(stringResource(AR.strings.notes), notes)
        // With limit 20.0, "20.5" is too large and "0" fails the > 0.0 check. Both leave submit
        // disabled, while "20" is accepted.
        TillButton(
            stringResource(AR.strings.button_submit), true,
            enabled = value != null && value > 0.0 && (limit == null || value <= limit)
        ) { onSelect(value ?: 0.0, notes.value); onClose() }
        TillButton(stringResource(AR.strings.cancel), false, onClick = onCancel)
    }
}

/**
 * Stacks the title above the caller's content, centred and full width, with 16dp between children.
 */
@Composable
private fun TillForm(title: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, fontFamily = Roboto.bold, fontSize = 24.sp, color = Color(0xFF434343))
        content()
    }
}

/**
 * Every keystroke is written straight into the shared state without filtering. Invalid text is
 * caught only by the callers' parsing.
 */
@Composable
private fun TillField(label: String, value: MutableState<String>) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * A primary button has a teal fill with white text, and a secondary one has a white fill with teal
 * text. Both take the full width.
 */
@Composable
private fun TillButton(text: String, primary: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth()) {
        OutlinedButton(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, Color(0xFF179E8A)),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = if (primary) Color(0xFF179E8A) else Color.White,
                disabledContentColor = Color.Gray
            )
        ) {
            Text(text, color = if (primary) Color.White else Color(0xFF179E8A), fontSize = 16.sp)
        }
    }
}
