package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateResponse
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchNewStatusRequest

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Updates the status of a diagnostic batch on the server. The request goes through
// HttpWrapper.post, which on a 401 answer signs in again with the refresh token
// and posts once more.
class DiagnosticService(
	private val httpClient: HttpWrapper,
	private val serverConfig: ServerConfig,
) {
	/**
	 * Returns the batch as the server sends it back after the status change, not the request's
	 * data.
	 */
	suspend fun updateBatchSetNewStatus(req: UpdateBatchNewStatusRequest): DeviceBatch {
		// The update answer is decoded with the batch-create response type; only its deviceBatch
		// field reaches the caller.
		val response = httpClient.post<BatchCreateResponse> {
			url("${serverConfig.baseCheckInUrl}/diagnostic/batches/updateStatus")
			contentType(ContentType.Application.Json)
			setBody(req)
		}
		return response.deviceBatch
	}

}
