package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.MoveInventoryItem
import com.ralrovio.checkin.server.model.inventory.MoveInventoryItemsRequest
import com.ralrovio.checkin.server.model.inventory.MoveInventoryItemsResponse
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
    // On a 401 the request is sent once more after signing in with the refresh token.
    suspend fun moveInventoryItem(items: List<MoveInventoryItem>): Boolean {
        return try  {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/move")
                contentType(ContentType.Application.Json)
                setBody(MoveInventoryItemsRequest(items))
            }.body<MoveInventoryItemsResponse>()
            // The Boolean comes from the response body, not from the HTTP status.
            response.result
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                    val signInResponse = httpClient.authManager.signInWithRefreshToken()
                    if (signInResponse is SignInResponse.Success) {
                        // The retry sits outside the try, so if it fails, even with another 401,
                        // the error goes to the caller and no further retry is made.
                        val response = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/inventory/items/move")
                            contentType(ContentType.Application.Json)
                            setBody(MoveInventoryItemsRequest(items))
                        }.body<MoveInventoryItemsResponse>()
                        response.result
                    } else {
                        // A failed refresh rethrows the original 401 exception, not anything from
                        // the sign-in attempt.
                        throw e
                    }
                }
                else -> {
                    throw e
                }
            }
        }
    }
}
