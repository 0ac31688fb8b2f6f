package com.ralrovio.checkin.diagnostic.table

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo

/**
 * data.store must be set, because each !! throws before the request is built. Requested and total
 * credits come from current component data.
 */
internal suspend fun DiagnosticTableComponentImpl.requestCredits(user: User) {
  diagnosticRepository.requestDiagnosticCredits(
    DiagnosticRequestCreditsInfo(
      userId = user.id,
      storeId = data.store!!.verifiedId(),
      organizationId = data.store!!.organizationId,
      name = "${user.firstName} ${user.lastName}",
      email = user.email,
      storeEmail = data.store!!.email,
      requestedCredit = data.diagnosticCredits,
      totalCredit = data.totalCreditsValue,
      storeName = data.store!!.name
    )
  )
}
