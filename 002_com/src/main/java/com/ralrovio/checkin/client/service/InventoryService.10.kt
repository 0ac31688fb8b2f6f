package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.VerifyInventoryItemNameRequest
import com.ralrovio.checkin.server.model.inventory.VerifyInventoryItemNameResponse
import com.ralrovio.logger.d
import com.ralrovio.logger.w

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Inventory requests to the check-in server; the duplicate-name check retries once after
// refreshing the sign-in when the server answers unauthorized.
class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Returns the result field of the verify response. The retry rebuilds the same request, so
     * both attempts send identical id, storeId and name.
     */
    suspend fun verifyItemDuplicatedForStore(
        id: Int,
        storeId: Int,
        name: String,
    ): Boolean = try {
        httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/inventory/items/name/verify") {
            contentType(ContentType.Application.Json)
            setBody(VerifyInventoryItemNameRequest(id, storeId, name))
        }.body<VerifyInventoryItemNameResponse>().result
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(e)
        // Only a 401 leads to a refresh. Any other HTTP status is logged and rethrown unchanged.
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Any failure of the retried post propagates uncaught, so each call does at most one
            // refresh and one retry.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/inventory/items/name/verify") {
                    contentType(ContentType.Application.Json)
                    setBody(VerifyInventoryItemNameRequest(id, storeId, name))
                }.body<VerifyInventoryItemNameResponse>().result
                else -> throw e
            }
        } else {
            // A failed refresh also ends up rethrowing the original 401 error.
            throw e
        }
    }
}
