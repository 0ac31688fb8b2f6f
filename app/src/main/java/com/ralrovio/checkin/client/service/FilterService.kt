/*
 * Sends table-filter requests as JSON to the check-in server and decodes each reply into the
 * declared return type. Both methods follow the same pattern: first attempt, catch
 * ServiceException.Http, log a warning, then retry the request once if the status was 401 and a
 * refresh-token sign-in succeeds. Other HTTP errors and a failed refresh are rethrown to the
 * caller.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.FindTableFilters
import com.ralrovio.checkin.server.model.device.TableFilter
import com.ralrovio.checkin.server.model.features.AppFeature
import com.ralrovio.logger.d
import com.ralrovio.logger.w

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Keeps no state of its own; the client, the auth manager and the base URL all come from the two
 * constructor arguments.
 */
class FilterService constructor(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    suspend fun createTableFilter(req: TableFilter): TableFilter {
        return try {
            httpClient.httpClient.post {
                // The URL is built by plain concatenation, so a base URL ending in a slash would
                // produce a doubled slash.
                url(serverConfig.baseCheckInUrl + "/filter/table/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, " +
                        "trying to sign in with refresh token")
                httpClient.authManager.run {
                    // Only a Success result leads to the retry; an error from the retried post is
                    // not caught here and goes to the caller.
                    if (this.signInWithRefreshToken() is SignInResponse.Success) {
                        httpClient.httpClient.post {
                            url(serverConfig.baseCheckInUrl + "/filter/table/create")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body()
                    } else {
                        // Rethrows the original 401 exception, not anything from the sign-in
                        // attempt.
                        throw e
                    }
                }
            } else {
                throw e
            }
        }
    }

    suspend fun findTableFilterByFeature(storeId: Int, feature: AppFeature): List<TableFilter> {
        return try {
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/filter/table/findByFeature")
                contentType(ContentType.Application.Json)
                // Wraps storeId and feature in FindTableFilters; the retry builds the same body
                // again from the same arguments.
                setBody(FindTableFilters(storeId, feature))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, " +
                        "trying to sign in with refresh token")
                httpClient.authManager.run {
                    if (this.signInWithRefreshToken() is SignInResponse.Success) {
                        httpClient.httpClient.post {
                            url(serverConfig.baseCheckInUrl + "/filter/table/findByFeature")
                            contentType(ContentType.Application.Json)
                            setBody(FindTableFilters(storeId, feature))
                        }.body()
                    } else {
                        throw e
                    }
                }
            } else {
                // A non-401 status gets no retry and no refresh attempt.
                throw e
            }
        }
    }
}
