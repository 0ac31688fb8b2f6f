/*
 * Serializable reply combining a migration state with how many migrations remain pending.
 */
package com.ralrovio.checkin.server.model.migration

import kotlinx.serialization.Serializable

@Serializable
data class MigrationStatusResponse(
    val status: MigrationStatus,
    val pendingMigrationCount: Int
)
