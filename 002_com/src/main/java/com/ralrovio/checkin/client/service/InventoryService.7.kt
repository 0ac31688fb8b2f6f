package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.CreateInventoryBulkRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * The response body is decoded as the Boolean result.
     */
    suspend fun bulkCreateInventoryItem(req: CreateInventoryBulkRequest): Boolean {
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/bulk-insert")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)

            // On 401, refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val res = httpClient.authManager.signInWithRefreshToken()
                if (res is SignInResponse.Success) {
                    // This retry sits outside the try, so any exception from it reaches the caller
                    // and the request is sent at most twice.
                    return httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/inventory/items/bulk-insert")
                        contentType(ContentType.Application.Json)
                        setBody(req)
                    }.body()
                }
            }

            // Reached on a status other than 401 or when the refresh does not return Success; the
            // original exception is rethrown.
            throw e
        }
    }

}
