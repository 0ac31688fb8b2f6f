/*
 * Holds a user ID, a resource ID and type, a transaction type and a credit count as one
 * serializable value.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.organization.DiagnosticCreditResourceType
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses these property names as the encoded keys, so renaming one changes the
 * serialized form.
 */
@Serializable
data class CreditsRequest(
    val userId: String,
    val resourceId: Int,
    val resourceType: DiagnosticCreditResourceType,
    val transactionType: CreditsTransactionType,
    val credits: Int,
)
