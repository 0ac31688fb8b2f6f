package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo

class OnRequestCreditsJob(
  private val impl: TestingBatchComponentImpl,
  private val user: User
) {
  suspend fun run() {
    // impl.data.store must be set before run; each !! throws NullPointerException otherwise.
    // minimalCredits is taken from totalCreditsValue.
    impl.diagnosticRepository.requestDiagnosticCredits(
      DiagnosticRequestCreditsInfo(
        employeeId = user.id,
        fullName = user.firstName + " " + user.lastName,
        email = user.email,
        store = impl.data.store!!.email,
        credits = impl.data.diagnosticCredits,
        minimalCredits = impl.data.totalCreditsValue,
        organizationName = impl.data.store!!.name,
        serialNumber = impl.data.store!!.verifiedId(),
        organizationId = impl.data.store!!.organizationId
      )
    )
  }
}
