/*
 * Prints a label for one batch test, but only after the model reports that it got the label PDF
 * info for that test.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest

internal suspend fun printLabelForBatchTest(
    model: TestingBatchComponent.Model,
    deviceBatchTest: DeviceBatchTest,
) {
    val resultPdf = model.onGetInfoForLabelPdf(batchTest = deviceBatchTest)
    // A false result skips printing, so no label is sent without its PDF info.
    if (resultPdf) {
        model.onPrintLabel(deviceBatchTest.id.toString())
    }
}
