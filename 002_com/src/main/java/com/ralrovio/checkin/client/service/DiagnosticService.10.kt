package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.auth.SignInResponse
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResponse
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchStatusRequest
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    
    /**
     * Update batch status. On an unauthorized response it signs in with the
     * refresh token and posts the update once more.
     */
    suspend fun updateBatchStatus(req: UpdateBatchStatusRequest): BatchStatus {
        // Both branches yield a BatchStatusResponse, so batchStatus is read from whichever request
        // succeeded.
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/update")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<BatchStatusResponse>()

        } catch (ex: ServiceException.Http) {
            if (Logger.Level.WARN.ordinal >= Logger.minLogLevel.ordinal)
                HttpWrapper.logger.log(Logger.Level.WARN, HttpWrapper.logger.tag, ex, null)
            // Only 401 leads to a refresh; every other HTTP error is logged above and then
            // rethrown unchanged.
            if (ex.statusCode != HttpStatusCode.Unauthorized.value)
                throw ex
            
            if (Logger.Level.DEBUG.ordinal >= Logger.minLogLevel.ordinal)
                HttpWrapper.logger.log(Logger.Level.DEBUG, HttpWrapper.logger.tag, null, "Received 401, trying to sign in with refresh token")
            
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    
                    // The retry is outside the try, so a second failure, even another 401,
                    // propagates to the caller and there is never more than one retry.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/update")
                        contentType(ContentType.Application.Json)
                        setBody(req)
                    }.body<BatchStatusResponse>()
                    
                }
                
                else -> {
                    
                    // A failed refresh rethrows the original 401 rather than the sign-in result.
                    throw ex
                }
            }
        }.batchStatus
    }
}
