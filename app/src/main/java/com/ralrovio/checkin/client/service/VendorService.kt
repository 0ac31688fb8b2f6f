/*
 * Sends vendor create, update, search and single-vendor lookup calls to the check-in server as
 * JSON POST requests through the wrapped HTTP client, each built against
 * serverConfig.baseCheckInUrl. Each method decodes a typed response body. When a call fails with
 * ServiceException.Http, it logs the error and handles only a 401 specially: it signs in once with
 * the refresh token through the wrapper's authManager and, if that returns SignInResponse.Success,
 * repeats the identical request once. Any other status, a failed sign-in, or an error from the
 * retried request reaches the caller.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.vendor.Vendor
import com.ralrovio.checkin.server.model.vendor.VendorCreateRequest
import com.ralrovio.checkin.server.model.vendor.VendorGetRequest
import com.ralrovio.checkin.server.model.vendor.VendorGetResponse
import com.ralrovio.checkin.server.model.vendor.VendorSearchRequest
import com.ralrovio.checkin.server.model.vendor.VendorSearchResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Holds no mutable state of its own, so methods may be called in any order. All four methods
 * repeat the same catch-and-retry block, so a change to the retry rule must be made in each.
 */
public class VendorService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Posts the VendorCreateRequest to /vendors/create and returns the Vendor decoded from the
     * response body.
     */
    public suspend fun create(request: VendorCreateRequest): Vendor = try {
        httpClient.httpClient.post {
            url("${serverConfig.baseCheckInUrl}/vendors/create")
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body<Vendor>()
    } catch(e: ServiceException.Http) {
        HttpWrapper.logger.w(throwable = e)
        // Only the integer 401 status leads to a refresh; for example, a 403 or 500 goes straight
        // to the rethrow below.
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // Sign-in is attempted once per failed call with no loop, so a second 401 from the
            // retried request is thrown to the caller rather than starting another refresh.
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            when (signInResponse) {
                is SignInResponse.Success -> {
                    // The retry uses the same URL and body as the first attempt. It sits inside
                    // the catch block, so its exceptions are not caught again here.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/vendors/create")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body<Vendor>()
                }
                else -> throw e
            }
        } else {
            // Rethrows the original exception, so the caller sees the first response's status.
            throw e
        }
    }

    /**
     * Posts the whole Vendor to /vendors/update and returns the Vendor the server sends back.
     */
    public suspend fun update(vendor: Vendor): Vendor = try {
        httpClient.httpClient.post {
            url("${serverConfig.baseCheckInUrl}/vendors/update")
            contentType(ContentType.Application.Json)
            setBody(vendor)
        }.body<Vendor>()
    } catch(e: ServiceException.Http) {
        HttpWrapper.logger.w(throwable = e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            when (signInResponse) {
                is SignInResponse.Success -> {
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/vendors/update")
                        contentType(ContentType.Application.Json)
                        setBody(vendor)
                    }.body<Vendor>()
                }
                else -> throw e
            }
        } else {
            throw e
        }
    }

    /**
     * Pages with offset and limit, which default to 0 and 20. For example, offset = 20 with limit
     * = 20 requests the second page of twenty. Only the vendors list from VendorSearchResponse is
     * returned.
     */
    public suspend fun search(
        storeId: Int,
        query: String,
        offset: Int = 0,
        limit: Int = 20,
    ): List<Vendor> = try {
        httpClient.httpClient.post {
            url("${serverConfig.baseCheckInUrl}/vendors/search")
            contentType(ContentType.Application.Json)
            // The request object is built inside the block, so the retry sends a fresh one with
            // the same four fields.
            setBody(VendorSearchRequest(
                offset = offset,
                limit = limit,
                storeId = storeId,
                query = query,
            ))
        }.body<VendorSearchResponse>().vendors
    } catch(e: ServiceException.Http) {
        HttpWrapper.logger.w(throwable = e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            when (signInResponse) {
                is SignInResponse.Success -> {
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/vendors/search")
                        contentType(ContentType.Application.Json)
                        setBody(VendorSearchRequest(
                            offset = offset,
                            limit = limit,
                            storeId = storeId,
                            query = query,
                        ))
                    }.body<VendorSearchResponse>().vendors
                }
                else -> throw e
            }
        } else {
            throw e
        }
    }

    /**
     * Wraps the id in a VendorGetRequest and returns only the vendor field of the
     * VendorGetResponse.
     */
    public suspend fun getVendor(
        vendorId: Int,
    ): Vendor = try {
        httpClient.httpClient.post {
            url("${serverConfig.baseCheckInUrl}/vendors/get")
            contentType(ContentType.Application.Json)
            setBody(VendorGetRequest(
                vendorId = vendorId
            ))
        }.body<VendorGetResponse>().vendor
    } catch(e: ServiceException.Http) {
        HttpWrapper.logger.w(throwable = e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            when (signInResponse) {
                is SignInResponse.Success -> {
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/vendors/get")
                        contentType(ContentType.Application.Json)
                        setBody(VendorGetRequest(
                            vendorId = vendorId
                        ))
                    }.body<VendorGetResponse>().vendor
                }
                else -> throw e
            }
        } else {
            // As in the other methods, any non-401 HTTP failure is rethrown unchanged.
            throw e
        }
    }
}
