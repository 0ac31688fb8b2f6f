/*
 * Sends a diagnostic credits request for the given user, combining the user's id, full name and
 * email with the current store's details and the credit amounts held in the component's data.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import com.ralrovio.checkin.diagnostic.verifiedId

internal suspend fun DiagnosticTableComponentImpl.requestCredits(user: User) {
  // data.store must be set before this is called, because each !! throws if it is null.
  diagnosticRepository.requestDiagnosticCredits(
    DiagnosticRequestCreditsInfo(
      userId = user.id,
      storeId = data.store!!.verifiedId(),
      organizationId = data.store!!.organizationId,
      userName = "${user.firstName} ${user.lastName}",
      userEmail = user.email,
      storeEmail = data.store!!.email,
      diagnosticCredits = data.diagnosticCredits,
      creditsCost = data.totalCreditsValue,
      storeName = data.store!!.name
    )
  )
}
