/*
 * Asks the server for its migration status by sending a GET to the check-in base URL's status
 * path.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.migration.MigrationStatusResponse

class MigrationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun checkStatus(): MigrationStatusResponse {
        // The path begins with a slash, so a base URL ending in one produces a double slash.
        val url = "${serverConfig.baseCheckInUrl}/migrations/status"

        return httpClient.get(url = url)
    }
}
