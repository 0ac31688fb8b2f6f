package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.DeleteInventoryItemRequest
import com.ralrovio.checkin.server.model.inventory.DeleteInventoryItemResponse
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun deleteInventoryItem(id: Int): Boolean {
        try {
            return httpClient.httpClient.delete {
                url(serverConfig.baseCheckInUrl + "/inventory/items/delete")
                contentType(ContentType.Application.Json)
                setBody(DeleteInventoryItemRequest(id))
            }.body<DeleteInventoryItemResponse>().value
        } catch (ex: ServiceException.Http) {
            // A 401 gets one sign-in with the refresh token and a single retry
            HttpWrapper.logger.w(ex)
            // Every status other than 401 is rethrown unchanged.
            if (ex.statusCode != HttpStatusCode.Unauthorized.value)
                throw ex
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // When the refresh does not succeed, the caller gets the original 401 exception rather
            // than a sign-in error.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success)
                throw ex
            // The retry is outside the try, so any failure here, including a second 401, goes
            // straight to the caller. This request must stay identical to the first one.
            return httpClient.httpClient.delete {
                url(serverConfig.baseCheckInUrl + "/inventory/items/delete")
                contentType(ContentType.Application.Json)
                setBody(DeleteInventoryItemRequest(id))
            }.body<DeleteInventoryItemResponse>().value
        }
    }
}
