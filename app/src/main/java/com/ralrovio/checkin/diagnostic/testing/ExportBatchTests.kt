/*
 * Adds each selected batch test to the list already held in the export state and asks the model
 * for CSV info, then opens the export dialog.
 */
package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.MutableState

import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest

internal fun exportBatchTests(
    selectedBatchTests: MutableList<DeviceBatchTest>,
    model: TestingBatchComponent.Model,
    batchTestsToExport: MutableState<MutableList<DeviceBatchTest>>,
    showExportDialog: MutableState<Boolean>
) {
    selectedBatchTests.forEach { batchTest ->
        batchTestsToExport.value.add(batchTest)
        model.onGetInfoForCSV(selectedBatchTests)
    }
    // This runs once after the loop, so the dialog opens with every selected test queued, and it
    // still opens when nothing is selected.
    showExportDialog.value = true
}
