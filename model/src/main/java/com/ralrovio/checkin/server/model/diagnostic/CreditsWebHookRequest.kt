/*
 * Kotlinx-serializable data class holding three strings: the user id, the invoice id and a uuid.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class CreditsWebHookRequest(
    val userId: String,
    val invoiceId: String,
    val uuid: String
)
