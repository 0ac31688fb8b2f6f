package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.server.model.utils.FileData

private fun CheckInDeviceSelectionComponent.Model.handleBackPressed(
    backIsFocused: MutableState<Boolean>,
    state: State<CheckInDeviceSelectionComponent.State>,
) {
    // Back presses do nothing unless back is focused.
    if (isBackFocused(backIsFocused)) {
        if (checkInDeviceSelectionState(state).customerId > 0) {
            onChangeCustomer()
        } else {
            onBack()
        }
    }
}

private fun setBackFocusOnPointerDown(
    backIsFocused: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    setBackFocused(backIsFocused, true)
}

private fun clearBackFocusOnPointerUp(
    backIsFocused: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    setBackFocused(backIsFocused, false)
}

@Composable
private fun importCustomerCsvPopup(
    model: CheckInDeviceSelectionComponent.Model,
    columnScope: ColumnScope,
) {
    model.run {
        ImportCustomerCsvModal()
    }
}
private fun CheckInDeviceSelectionComponent.Model.handleCsvFilesSelected(files: List<FileData>?) {
    if (!files.isNullOrEmpty()) {
        // Only the first selected file is imported.
        val result = importCsv(files[0].path)
        onImportCsv(result)
    }
    // Runs even when no file was chosen, so cancelling also closes the dialog.
    onOpenImportDialog(false)
}

private fun CheckInDeviceSelectionComponent.Model.downloadCsvTemplate(
    state: State<CheckInDeviceSelectionComponent.State>,
    filePath: String?,
    filename: String?,
) {
    // A null filePath downloads nothing, but the dialog still closes.
    filePath?.let {
        if (filename != checkInDeviceSelectionState(state).templateFileName && filename != null) {
            // Every ".csv" in the name is removed before one is appended, so "list" and "list.csv"
            // both give filePath + "list.csv". No separator is added, so filePath must end with
            // one.
            onDownloadCsvTemplate(it + filename.replace(".csv", "") + ".csv")
        } else if (checkInDeviceSelectionState(state).templateFileName == "Customer CSV Template.csv") {
            onDownloadCsvTemplate(it + checkInDeviceSelectionState(state).templateFileName)
        }
    }
    onShowDownloadDialog(false)
}

private val State<CheckInDeviceSelectionComponent.State>.selectDeviceScreenState: CheckInDeviceSelectionComponent.State
    get() = value
