/*
 * Serializable record of one credit adjustment: an admin acting on a user's typed resource, with
 * the direction from CreditsTransactionType and a credit count.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.organization.DiagnosticCreditResourceType
import kotlinx.serialization.Serializable

@Serializable
data class CreditsTransactionRequest(
  val adminUserId: String,
  val userId: String,
  val resourceId: Int,
  val resourceType: DiagnosticCreditResourceType,
  val transactionType: CreditsTransactionType,
  val credits: Int,
)
