/*
 * Serializable record joining a user's id, name and email with store and organization ids and the
 * store's name and email, with both credit figures kept as strings.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticRequestCreditsInfo(
    val userId: String,
    val storeId: Int,
    val organizationId: Int,
    val userName: String,
    val userEmail: String,
    val storeEmail: String,
    val diagnosticCredits: String,
    val creditsCost: String,
    val storeName: String
)
