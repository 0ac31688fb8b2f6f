package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.core.StoreTillCount
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.formatShortV6
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.util.toTotalFormat2Decimals
import dev.icerock.moko.resources.compose.stringResource

/**
 * One table row per StoreTillCount. The fixed cell widths add up to 1480 dp
 * (180+110+110+100+100+140+110+130+360+140), so changing one column's width shifts every column
 * after it.
 */
@Composable
fun ExpensesRow(currencyPrefix: String, row: StoreTillCount) {
    Row(
        modifier = Modifier
            .height(50.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        ExpensesCell(
            text = row.created?.formatShortV6() ?: "-",
            width = 180.dp
        )

        ExpensesCell(
            text = row.expectedInTill.toTotalFormat2Decimals(currencyPrefix),
            width = 110.dp
        )

        ExpensesCell(
            text = if (row.expensesTypes == StoreExpensesTypes.TILL_COUNT) {
                // A null counted amount still shows as the prefix plus "0.00". Counted,
                // discrepancy and deposited apply only to till counts; money-in and money-out rows
                // show "-" there.
                val countedInTill = row.countedInTill.format2Decimals() ?: "0.00"
                "$currencyPrefix$countedInTill"
            } else { "-" },
            width = 110.dp
        )

        ExpensesCell(
            text = if (row.expensesTypes == StoreExpensesTypes.TILL_COUNT) {
                row.discrepancy.toTotalFormat2Decimals(currencyPrefix)
            } else "-",
            width = 100.dp
        )

        ExpensesCell(
            text = if (row.expensesTypes == StoreExpensesTypes.TILL_COUNT) {
                row.deposited.toTotalFormat2Decimals(currencyPrefix)
            } else "-",
            width = 100.dp
        )

        ExpensesCell(
            text = when (row.expensesTypes) {
                // This when has no else branch, so adding a StoreExpensesTypes value fails to
                // compile until it gets a label here.
                StoreExpensesTypes.TILL_COUNT -> stringResource(AR.strings.till_count)
                StoreExpensesTypes.MONEY_IN -> stringResource(AR.strings.money_in)
                StoreExpensesTypes.MONEY_OUT -> stringResource(AR.strings.money_out)
            },
            width = 140.dp
        )

        ExpensesCell(
            text = when (row.expensesTypes) {
                StoreExpensesTypes.MONEY_IN -> row.moneyInOut.toTotalFormat2Decimals(currencyPrefix)
                // A money-out entry always shows exactly one leading minus: any minus in the
                // formatted amount is removed and one is prepended, so a stored 25 or -25 both
                // render as "-" plus the formatted 25.00.
                StoreExpensesTypes.MONEY_OUT -> "-"+ row.moneyInOut.toTotalFormat2Decimals(currencyPrefix).replace("-", "")
                else -> "-"
            },
            width = 110.dp
        )

        ExpensesCell(
            text = row.remainingInTill.toTotalFormat2Decimals(currencyPrefix),
            width = 130.dp
        )

        // Null, empty and whitespace-only notes all show "-".
        ExpensesCell(
            text = row.notes.takeIf { it.isNullOrBlank().not() } ?: "-",
            width = 360.dp
        )

        ExpensesCell(
            text = row.userName ?: "-",
            width = 140.dp
        )
    }
}

/**
 * Each cell has a fixed width and a single line with an ellipsis, so long text never widens a
 * column or wraps. The default height matches the 50 dp row.
 */
@Composable
fun ExpensesCell(
    text: String,
    width: Dp,
    height: Dp = 50.dp,
    shape: Shape? = null
) {
    Surface(
        shape = shape ?: RectangleShape,
        color = Color.White,
        border = BorderStroke(width = 1.dp, color = Color(0xFFE0E0E0))
    ) {
        Box(
            modifier = Modifier
                .height(height)
                .width(width),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }

}

/**
 * Only Ready carries data. Every other state gives a default modal state, so nothing from an
 * earlier Ready state is shown.
 */
private val ExpensesDashboardScreenModel.State.tillExpenseModalValue: TillModalState
    get() = when (this) {
        is ExpensesDashboardScreenModel.State.Ready -> tillModal
        is ExpensesDashboardScreenModel.State.Exception -> TillModalState()
        is ExpensesDashboardScreenModel.State.Loading -> TillModalState()
        ExpensesDashboardScreenModel.State.Empty -> TillModalState()
    }

private val ExpensesDashboardScreenModel.State.isTillModalVisible: Boolean
    get() = when (this) {
        is ExpensesDashboardScreenModel.State.Ready -> toggleTillCountModal
        is ExpensesDashboardScreenModel.State.Exception -> false
        is ExpensesDashboardScreenModel.State.Loading -> false
        ExpensesDashboardScreenModel.State.Empty -> false
    }

private val ExpensesDashboardScreenModel.State.tillCountsValue: List<StoreTillCount>
    get() = when (this) {
        is ExpensesDashboardScreenModel.State.Ready -> tillCountList
        is ExpensesDashboardScreenModel.State.Exception -> emptyList()
        is ExpensesDashboardScreenModel.State.Loading -> emptyList()
        ExpensesDashboardScreenModel.State.Empty -> emptyList()
    }

private val ExpensesDashboardScreenModel.State.isLoading: Boolean
    get() = when (this) {
        is ExpensesDashboardScreenModel.State.Ready -> false
        is ExpensesDashboardScreenModel.State.Exception -> false
        is ExpensesDashboardScreenModel.State.Loading -> true
        ExpensesDashboardScreenModel.State.Empty -> false
    }

private val ExpensesDashboardScreenModel.State.toolbarValue: ExpensesToolbarState
    get() = when (this) {
        is ExpensesDashboardScreenModel.State.Ready -> tillToolbar
        is ExpensesDashboardScreenModel.State.Exception -> ExpensesToolbarState()
        is ExpensesDashboardScreenModel.State.Loading -> ExpensesToolbarState()
        ExpensesDashboardScreenModel.State.Empty -> ExpensesToolbarState()
    }

/**
 * Hides the till modal, then clears its contents by passing null.
 */
private fun ExpensesDashboardScreenModel.closeTillPopup() {
    onToggleTillCount(false)
    this.handleTillModal(null)
}
