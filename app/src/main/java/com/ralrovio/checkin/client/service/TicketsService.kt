/*
 * Wraps the check-in server's ticket endpoints as suspend calls that list priced tickets, fetch
 * one priced ticket, send a charge notification, cancel a ticket and download a ticket file. Each
 * method posts a JSON body to a path under serverConfig.baseCheckInUrl through the wrapper's Ktor
 * client and deserializes the reply. A ServiceException.Http with status 401 is logged and
 * followed by httpClient.authManager.signInWithRefreshToken(). On SignInResponse.Success the
 * identical request is sent once more, and any other sign-in result or status rethrows the
 * original exception. The retry has no handler of its own, so a second failure propagates to the
 * caller.
 */
package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.GetFileRequest
import com.ralrovio.checkin.server.model.device.GetFileResponse
import com.ralrovio.checkin.server.model.device.TicketAndStoreIdRequest
import com.ralrovio.checkin.server.model.device.TicketChargeRequest
import com.ralrovio.checkin.server.model.device.TicketListWithPriceRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlin.io.encoding.Base64

/**
 * Keeps no mutable state; the wrapper supplies both the HTTP client and the auth manager used for
 * refreshing tokens.
 */
class TicketsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * The try block is the function's expression, so the result comes from the first call or from
     * the single retry; page and the nullable query are passed into the request unchanged.
     */
    suspend fun getTicketsWithPrices(storeId: Int, page: Int, query: String?): List<CheckInTicket> = try {
        httpClient.httpClient
            .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/list/prices") {
                contentType(ContentType.Application.Json)
                setBody(TicketListWithPriceRequest(storeId, page, query))
            }.body()
    } catch (e: ServiceException.Http) {
        // Every HTTP failure is logged as a warning before its status is checked, including ones
        // that are then rethrown.
        HttpWrapper.logger.w(exception = e)
        // Only 401 leads to a refresh; for example, 403 or 500 goes straight to the else branch
        // and is rethrown.
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // Any result other than Success rethrows the original HTTP exception, not a sign-in
            // error.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> httpClient.httpClient
                    .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/list/prices") {
                        // The retry rebuilds the same body from the method's parameters, so it
                        // matches the first attempt exactly.
                        contentType(ContentType.Application.Json)
                        setBody(TicketListWithPriceRequest(storeId, page, query))
                    }.body()

                else -> throw e
            }
        } else {
            throw e
        }
    }

    suspend fun getTicketWithPrice(storeId: Int, ticketId: Int): CheckInTicket = try {
        httpClient.httpClient
            .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/item/price") {
                contentType(ContentType.Application.Json)
                // The request constructor takes ticketId first, which is the reverse of this
                // method's parameter order.
                setBody(TicketAndStoreIdRequest(ticketId, storeId))
            }.body()
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(exception = e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> httpClient.httpClient
                    .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/item/price") {
                        contentType(ContentType.Application.Json)
                        setBody(TicketAndStoreIdRequest(ticketId, storeId))
                    }.body()

                else -> throw e
            }
        } else {
            throw e
        }
    }

    /**
     * The price travels as a String inside TicketChargeRequest, and the reply is read as Unit, so
     * success means only that no exception was thrown.
     */
    suspend fun ticketNotify(storeId: Int, ticketId: Int, price: String) {
        try {
            httpClient.httpClient
                .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/item/notification") {
                    contentType(ContentType.Application.Json)
                    setBody(TicketChargeRequest(ticketId, price, storeId))
                }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(exception = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> httpClient.httpClient
                        .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/item/notification") {
                            contentType(ContentType.Application.Json)
                            setBody(TicketChargeRequest(ticketId, price, storeId))
                        }.body<Unit>()

                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }

    suspend fun ticketCancel(storeId: Int, ticketId: Int) {
        try {
            httpClient.httpClient
                .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/item/cancel") {
                    contentType(ContentType.Application.Json)
                    // This uses the same request type and argument order as getTicketWithPrice,
                    // but the cancel path is different.
                    setBody(TicketAndStoreIdRequest(ticketId, storeId))
                }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(exception = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> httpClient.httpClient
                        .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/item/cancel") {
                            contentType(ContentType.Application.Json)
                            setBody(TicketAndStoreIdRequest(ticketId, storeId))
                        }.body<Unit>()

                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Returns null when the response's fileContent is null; otherwise the Base64 text is decoded
     * into bytes.
     */
    suspend fun getTicketFile(path: String): ByteArray? = try {
        httpClient.httpClient
            .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/file") {
                contentType(ContentType.Application.Json)
                setBody(GetFileRequest(path))
            }.body<GetFileResponse>()
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(exception = e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> httpClient.httpClient
                    .post(urlString = "${serverConfig.baseCheckInUrl}/tickets/file") {
                        contentType(ContentType.Application.Json)
                        setBody(GetFileRequest(path))
                    }.body<GetFileResponse>()

                else -> throw e
            }
        } else {
            throw e
        }
    }.fileContent?.let {
        // This applies to whichever response the try produced, first or retried. Kotlin's
        // Base64.decode throws IllegalArgumentException on malformed input, and that exception is
        // not caught here.
        Base64.decode(it)
    }
}
