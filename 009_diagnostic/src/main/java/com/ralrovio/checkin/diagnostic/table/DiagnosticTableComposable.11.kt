package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency

private fun LazyGridScope.lazyGridContent(
    state: State<DiagnosticTableComponent.State>,
    model: DiagnosticTableComponent.Model
) {
    // Ordenar los deviceGrades por ID antes de renderizarlos
    val sortedGrades = model.diagnosticTableState(state).deviceGrades.sortedBy { it.id }

    // Items are added without keys, so the grid tracks them by position in the sorted list.
    sortedGrades.forEach { deviceGrade ->
        item {
            GradeItemContent(model, deviceGrade, state)
        }
    }
    // The add button is always the last cell, even when there are no grades.
    item {
        AddGradeItemContent(model)
    }
}

@Composable
private fun LazyGridItemScope.GradeItemContent(
    model: DiagnosticTableComponent.Model,
    deviceGrade: DeviceGrade,
    state: State<DiagnosticTableComponent.State>
) {
    // Edit mode is on only for the item whose id equals updatingDeviceGradeId; a null updating id
    // puts no item in edit mode.
    val isUpdatingDiagnosticTable = model.diagnosticTableState(state).updatingDeviceGradeId == deviceGrade.id

    // Keyed on deviceGrade and model, so the lambda is rebuilt when either changes. It only marks
    // a grade as updating when the selection matches this item's id.
    val onSelectedCallback = remember(deviceGrade, model) {
        { selectedGrade: DeviceGrade ->
            if (selectedGrade.id == deviceGrade.id) {
                model.setUpdatingDeviceGrade(selectedGrade.id)
            }
        }
    }
    GradeItem(
        model = model,
        editMode = isUpdatingDiagnosticTable,
        deviceGrade = deviceGrade,
        onSelected = onSelectedCallback
    )
}

@Composable
private fun LazyGridItemScope.AddGradeItemContent(model: DiagnosticTableComponent.Model) {
    val onAddDeviceGradeCallback = remember(model) {
        { model.onAddDeviceGrade() }
    }
    ButtonAddGrade(onAddDeviceGrade = onAddDeviceGradeCallback)
}
@Composable
private fun ColumnScope.creditsPopupContent(
    model: DiagnosticTableComponent.Model,
    state: State<DiagnosticTableComponent.State>
) {
    val diagnosticCredits = model.diagnosticTableState(state).diagnosticCredits
    val diagnosticCreditValue = model.diagnosticTableState(state).creditValue.toString()
    val diagnosticTotalCreditPrice = model.diagnosticTableState(state).totalCreditsValue
    val validCredits = model.diagnosticTableState(state).validCredits
    val actualDiagnosticCredits = model.diagnosticTableState(state).actualDiagnosticCredits
    val diagnosticCreditsCurrency = DiagnosticCreditsCurrency.getCurrencyName(
        model.diagnosticTableState(state).diagnosticCreditsCurrency
    )

    // Remembered per model so recompositions reuse the same callback instance.
    val onCloseCreditsModalCallback = remember(model) { model::onCloseCreditsModal }
    // The Int passed by the requester is discarded, because onRequestCredits takes no argument.
    val onContinueRequestWithAllCreditsCallback = remember(model) { { _: Int -> model.onRequestCredits() } }
    val onCreditsChangeCallback = remember(model) { { value: String -> model.onCreditsChange(value) } }

    diagnosticCreditRequester(
        credits = actualDiagnosticCredits,
        requiredCredits = diagnosticCredits,
        creditValue = diagnosticCreditValue,
        totalCreditsPrice = diagnosticTotalCreditPrice,
        onClose = onCloseCreditsModalCallback,
        onContinueRequestWithAllCredits = onContinueRequestWithAllCreditsCallback,
        validCredits = validCredits,
        currency = diagnosticCreditsCurrency,
        onCreditsChange = onCreditsChangeCallback
    )
}
@Composable
private fun ColumnScope.submitCreditsPopup(model: DiagnosticTableComponent.Model) {
    val onCloseCallback = remember(model) { { model.onCloseCreditsModal() } }
    diagnosticCreditSubmit(onClick = onCloseCallback)
}

/**
 * Copies the stored Wi-Fi values into the given fields before calling onContinueWithoutWifi.
 */
private fun DiagnosticTableComponent.Model.continueWithoutWifi(wifiSsid: MutableState<String>, wifiPassword: MutableState<String>, state: State<DiagnosticTableComponent.State>){
    wifiSsid.value = diagnosticTableState(state).wifiSsid
    wifiPassword.value = diagnosticTableState(state).wifiPassword
    onContinueWithoutWifi()
}
