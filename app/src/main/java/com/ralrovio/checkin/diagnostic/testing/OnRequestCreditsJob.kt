package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import com.ralrovio.checkin.diagnostic.verifiedId

internal class OnRequestCreditsJob(
  private val impl: TestingBatchComponentImpl,
  private val user: User
) {
  suspend fun run(): Boolean {
    // impl.data.store must be set before run; each !! throws NullPointerException otherwise.
    // minimalCredits is taken from totalCreditsValue. True when the request went through.
    return impl.diagnosticRepository.requestDiagnosticCredits(
      DiagnosticRequestCreditsInfo(
        userId = user.id,
        userName = user.firstName + " " + user.lastName,
        userEmail = user.email,
        storeEmail = impl.data.store!!.email,
        diagnosticCredits = impl.data.diagnosticCredits,
        creditsCost = impl.data.totalCreditsValue,
        storeName = impl.data.store!!.name,
        storeId = impl.data.store!!.verifiedId(),
        organizationId = impl.data.store!!.organizationId
      )
    )
  }
}
