/*
 * Renders one row of the store expenses dashboard, plus the small helpers its table uses.
 * StoreExpense reads the currency prefix from LocalStore and lays out its cells through Cell. Each
 * cell is either a fixed width or a weighted share, depending on isFullScreen. In the narrow
 * layout the fixed widths (120, 150, 200, 200 and 100 dp for the toggle) add up to
 * NarrowTableWidth. A per-expense expanded flag, flipped by the "view details" text, shows a line
 * of till amounts under the row.
 */
package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.core.StoreTillCount
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.formatShortV6
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.toTotalFormat2Decimals
import dev.icerock.moko.resources.compose.stringResource

/** Width the narrow expenses table needs: the fixed columns of its header (120+150+200+200+100 dp). */
private val NarrowTableWidth = 770.dp

/**
 * Below 1456 dp the expenses table keeps its fixed column widths and scrolls sideways; above it the
 * columns are weighted to fill the width. Never null, so the list always scrolls vertically.
 */
@Composable
internal fun staticHorizontalScrollTableModifier(maxWidth: Float): Modifier? =
    if (maxWidth > 1456f) Modifier.fillMaxWidth()
    else Modifier.horizontalScroll(rememberScrollState()).width(NarrowTableWidth)

/**
 * Content padding that leaves 20 dp below the table's last item.
 */
internal fun scrollTableContentPadding() = PaddingValues(bottom = 20.dp)

/**
 * Unwraps the State to its current value; when this is called during composition, the caller
 * recomposes whenever the state changes.
 */
internal fun dashboardState(state: State<ExpensesDashboardScreenModel.State>) = state.value

/**
 * One expense of the dashboard table: date, amount (counted for a till count, moved for money in and
 * out), action, employee, notes (wide layout only) and a "view details" toggle that shows the till
 * amounts of the entry below it.
 */
@Composable
internal fun StoreExpense(storeExpense: StoreTillCount, isFullScreen: Boolean) {
    // currentOrThrow throws when no store has been provided; a store without a country or prefix
    // falls back to "$".
    val prefix = LocalStore.currentOrThrow.country?.currencyPrefix ?: "$"
    // Keyed on the expense id, so a slot reused for a different expense starts collapsed instead
    // of inheriting the old flag.
    val expanded = remember(storeExpense.id) { mutableStateOf(false) }
    // In full-screen layout there are six weighted columns (date, amount, action, employee, notes
    // and the toggle), each taking a sixth of the row.
    val weight = 1f / 6f
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(8.dp))) {
        Row(Modifier.fillMaxWidth().height(50.dp)) {
            // A missing creation date shows "-".
            Cell(storeExpense.created?.formatShortV6() ?: "-", isFullScreen, weight, 120.dp)
            // A till count shows what was counted in the till; money in and money out show the
            // amount moved. Both are formatted with the store prefix.
            Cell(
                if (storeExpense.expensesTypes == StoreExpensesTypes.TILL_COUNT) {
                    storeExpense.countedInTill.toTotalFormat2Decimals(prefix)
                } else storeExpense.moneyInOut.toTotalFormat2Decimals(prefix),
                isFullScreen, weight, 150.dp
            )
            // This when has no else, so it covers every StoreExpensesTypes value; adding a type
            // stops it compiling until a label is added here.
            Cell(
                when (storeExpense.expensesTypes) {
                    StoreExpensesTypes.TILL_COUNT -> stringResource(AR.strings.till_count)
                    StoreExpensesTypes.MONEY_IN -> stringResource(AR.strings.money_in)
                    StoreExpensesTypes.MONEY_OUT -> stringResource(AR.strings.money_out)
                },
                isFullScreen, weight, 200.dp
            )
            // A missing employee name shows "-".
            Cell(storeExpense.userName ?: "-", isFullScreen, weight, 200.dp)
            // Blank notes become null through ifBlank, so they show "-" just like missing notes;
            // the 0.dp width is ignored because the cell is weighted.
            if (isFullScreen) Cell(storeExpense.notes?.ifBlank { null } ?: "-", true, weight, 0.dp)
            // In the narrow layout this 100 dp toggle fills the last column counted in
            // NarrowTableWidth.
            Text(
                text = stringResource(AR.strings.view_details),
                color = Color(0xFF179E8A),
                fontFamily = Roboto.bold,
                fontSize = 14.sp,
                modifier = (if (isFullScreen) Modifier.weight(weight) else Modifier.width(100.dp))
                    .clickable { expanded.value = !expanded.value }
                    .padding(vertical = 16.dp)
            )
        }
        // The details line joins four labelled amounts with three spaces and adds non-blank notes
        // on a second line.
        if (expanded.value) {
            Text(
                text = listOf(
                    stringResource(AR.strings.expected_in_till) to storeExpense.expectedInTill,
                    stringResource(AR.strings.discrepancy) to storeExpense.discrepancy,
                    stringResource(AR.strings.deposited) to storeExpense.deposited,
                    stringResource(AR.strings.remaining_in_till) to storeExpense.remainingInTill,
                ).joinToString("   ") { (label, value) -> "$label: ${value.toTotalFormat2Decimals(prefix)}" } +
                    (storeExpense.notes?.takeIf { it.isNotBlank() }?.let { "\n$it" } ?: ""),
                fontFamily = Roboto.regular,
                fontSize = 14.sp,
                color = Color(0xFF424242),
                modifier = Modifier.padding(start = 10.dp, bottom = 12.dp)
            )
        }
    }
}

/**
 * Single-line cell that ellipsizes long text; a weighted cell ignores width, and a fixed cell
 * ignores weight.
 */
@Composable
private fun RowScope.Cell(text: String, weighted: Boolean, weight: Float, width: Dp) {
    Text(
        text = text,
        fontFamily = Roboto.regular,
        fontSize = 14.sp,
        color = Color(0xFF424242),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = (if (weighted) Modifier.weight(weight) else Modifier.width(width)).padding(vertical = 16.dp)
    )
}
