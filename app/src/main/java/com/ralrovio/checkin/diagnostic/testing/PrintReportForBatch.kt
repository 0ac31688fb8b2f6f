/*
 * Fetches PDF info for the current batch, then prints its report, reading the batch from state
 * each time.
 */
package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.State

internal suspend fun printReportForBatch(
    model: TestingBatchComponent.Model,
    state: State<TestingBatchComponent.State>
) {
    model.onGetInfoForPdf(state.value.batch)
    model.onPrintReport(state.value.batch.id)
}
