/*
 * Hands the deviceTest of a successful batch test result to impl.checkPrintLabel and suspends
 * until that call returns.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestResult

internal class OnSaveTestResultJob(
  private val impl: TestingBatchComponentImpl,
  private val res: DeviceBatchTestResult.Success
) {
  suspend fun run() {
    impl.checkPrintLabel(res.deviceTest)
  }
}
