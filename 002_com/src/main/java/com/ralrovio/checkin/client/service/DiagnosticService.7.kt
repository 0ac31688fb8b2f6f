package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.vendor.FindBatchRequest
import com.ralrovio.checkin.server.model.vendor.FindBatchResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class DiagnosticService internal constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Looks up a diagnostic batch by its identifier over HTTP. When the first
    // request is refused as unauthorized, the wrapper tries to renew the session
    // with the refresh token and sends the lookup once more.
    suspend fun findDeviceBatch(batchId: String): DeviceBatch {
        // The declared type of res tells post what to read the response body as, so changing it
        // changes how the reply is parsed.
        val res: FindBatchResponse = httpClient.post {
            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/find")
            // The JSON content type lets the request object passed to setBody be serialized as
            // JSON.
            contentType(ContentType.Application.Json)
            setBody(FindBatchRequest(batchId))
        }
        return res.deviceBatch
    }
}
