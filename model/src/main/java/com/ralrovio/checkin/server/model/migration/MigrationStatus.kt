/*
 * Serializable set of three migration states: running, succeeded or failed.
 */
package com.ralrovio.checkin.server.model.migration

import kotlinx.serialization.Serializable

@Serializable
enum class MigrationStatus {
    RUNNING,
    SUCCESS,
    FAIL
}
