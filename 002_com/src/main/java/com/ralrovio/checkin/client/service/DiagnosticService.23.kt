package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestsResponse
import io.ktor.client.request.url

/**
 * Only code in the same module can construct this, since the constructor is internal.
 */
class DiagnosticService internal constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // On a 401 the wrapper signs in again with the refresh token and repeats the request once.
    suspend fun findBatchTestsById(batchId: String): FindDeviceBatchTestsResponse = httpClient.get {
        // The batch id is appended as the final path segment after the base check-in URL.
        url(serverConfig.baseCheckInUrl + "/diagnostic/batches/tests/get/" + batchId)
    }
}
