package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.FindBatchStatusesForStoreResponse
import io.ktor.client.request.url

class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    /**
     * Fetches the batch statuses for one store. A 401 from the server is
     * answered by the wrapper with a refresh-token sign-in and one retry.
     */
    suspend fun findBatchStatusesForStore(storeId: Int): List<BatchStatus> {
        val res = httpClient.get<FindBatchStatusesForStoreResponse> {
            // An Int id needs no path encoding, so store 42 requests
            // "/diagnostic/batches/status/42" under the configured base URL.
            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/$storeId")
        }
        // Callers receive only the status list, not the response object.
        return res.batchStatuses
    }

}
