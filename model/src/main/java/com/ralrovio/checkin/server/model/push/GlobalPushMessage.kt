/*
 * Serializable sealed PushMessage family whose only case carries a flag for whether a migration is
 * in progress.
 */
package com.ralrovio.checkin.server.model.push

import kotlinx.serialization.Serializable

@Serializable
sealed class GlobalPushMessage : PushMessage {
    @Serializable
    data class MigrationStatus(
        val isMigrating: Boolean,
    ) : GlobalPushMessage()
}
