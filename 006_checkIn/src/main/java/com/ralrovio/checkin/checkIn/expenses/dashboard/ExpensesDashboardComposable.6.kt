package com.ralrovio.checkin.checkIn.expenses.dashboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.adcentral.client.model.core.StoreExpensesTypes
import com.ralrovio.checkin.base.uiControls.ManageTill
import com.ralrovio.checkin.base.uiControls.MoneyInPopup
import com.ralrovio.checkin.base.uiControls.MoneyOutPopup
import com.ralrovio.checkin.base.uiControls.TillCountPopup

// Popup contents shown by ExpensesDashboard for managing the till.
@Composable
private fun ColumnScope.ManageTillSection(
    viewModel: ExpensesDashboardScreenModel,
    countedInTill: MutableState<String>,
    deposited: MutableState<String>
) {
    // Lambdas are keyed on viewModel only, so the popup gets the same instances across
    // recompositions, and they keep the countedInTill and deposited states passed when first
    // remembered for that viewModel.
    val onClose = remember(viewModel) {
        {
            viewModel.onToggleTillCount(false)
            // Both entries are cleared on close so the till form reopens empty.
            countedInTill.value = ""
            deposited.value = ""
        }
    }
    val onSelect = remember(viewModel) {
        { selected: StoreExpensesTypes -> handleTillSelection(viewModel, selected) }
    }
    ManageTill(onClose, onSelect)
}

private fun handleTillSelection(viewModel: ExpensesDashboardScreenModel, selected: StoreExpensesTypes) {
    viewModel.handleTillModal(selected)
}

@Composable
private fun ColumnScope.TillCountSection(
    viewModel: ExpensesDashboardScreenModel,
    state: State<ExpensesDashboardScreenModel.State>
) {
    // Falls back to "$" when the store has no country.
    val prefix = state.value.store.country?.currencyPrefix ?: "$"
    // A store with no recorded remaining amount is shown as 0.0.
    val remaining = state.value.store.remainingInTill ?: 0.0
    val onClose = remember(viewModel) { { closeTillPopup(viewModel) } }
    val onSelect = remember(viewModel) {
        { counted: Double, deposited: Double, notes: String -> saveTillCount(viewModel, counted, deposited, notes) }
    }
    // Cancel passes null to handleTillModal instead of a StoreExpensesTypes value.
    val onCancel = remember(viewModel) { { viewModel.handleTillModal(null) } }
    TillCountPopup(prefix, remaining, onClose, onSelect, onCancel)
}

private fun saveTillCount(
    viewModel: ExpensesDashboardScreenModel,
    counted: Double,
    deposited: Double,
    notes: String
) {
    // counted and deposited are passed by position before the type, so their order here must match
    // createTillCount's parameters.
    viewModel.createTillCount(
        counted,
        deposited,
        StoreExpensesTypes.TILL_COUNT,
        notes = notes
    )
}

@Composable
private fun ColumnScope.MoneyInSection(
    viewModel: ExpensesDashboardScreenModel,
    state: State<ExpensesDashboardScreenModel.State>
) {
    val prefix = state.value.store.country?.currencyPrefix ?: "$"
    val onClose = remember(viewModel) { { closeTillPopup(viewModel) } }
    val onSelect = remember(viewModel) {
        { amount: Double, notes: String -> saveMoneyIn(viewModel, amount, notes) }
    }
    val onCancel = remember(viewModel) { { viewModel.handleTillModal(null) } }
    MoneyInPopup(prefix, onClose, onSelect, onCancel)
}

private fun saveMoneyIn(
    viewModel: ExpensesDashboardScreenModel,
    amount: Double,
    notes: String
) {
    // Money in is recorded through createTillCount too and is told apart only by its type; no
    // deposited value is passed.
    viewModel.createTillCount(
        type = StoreExpensesTypes.MONEY_IN,
        amount = amount,
        notes = notes
    )
}

@Composable
private fun ColumnScope.MoneyOutSection(
    viewModel: ExpensesDashboardScreenModel,
    state: State<ExpensesDashboardScreenModel.State>
) {
    val prefix = state.value.store.country?.currencyPrefix ?: "$"
    val remaining = state.value.store.remainingInTill ?: 0.0
    val onClose = remember(viewModel) { { closeTillPopup(viewModel) } }
    val onSelect = remember(viewModel) {
        { amount: Double, notes: String -> saveMoneyOut(viewModel, amount, notes) }
    }
    val onCancel = remember(viewModel) { { viewModel.handleTillModal(null) } }
    MoneyOutPopup(prefix, remaining, onClose, onSelect, onCancel)
}

private fun saveMoneyOut(
    viewModel: ExpensesDashboardScreenModel,
    amount: Double,
    notes: String
) {
    viewModel.createTillCount(
        type = StoreExpensesTypes.MONEY_OUT,
        amount = amount,
        notes = notes
    )
}
