/*
 * Sends three report queries to the check-in server as JSON POST requests and decodes each reply
 * into its own response type. Each method builds its URL from serverConfig.baseCheckInUrl and
 * posts through the client held by HttpWrapper. On a ServiceException.Http it logs a warning. A
 * 401 triggers one refresh-token sign-in through httpClient.authManager and, if that succeeds, the
 * identical request is sent once more. Any other status, or a failed sign-in, rethrows the
 * original exception.
 */
package com.ralrovio.checkin.client.service

import com.adcentral.client.model.reports.ReportFilters
import com.adcentral.client.model.reports.ReviewReportsRequest
import com.adcentral.client.model.reports.ReviewSummarySentimentRequest
import com.adcentral.client.model.reports.ReviewsReportsResponse
import com.adcentral.client.model.reports.SentimentSummaryResponse
import com.adcentral.client.model.review.GetStoresSocialMediaPageRequest
import com.adcentral.client.model.review.StoreSocialMediaPageReviewFilters
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.replycentral.StoreSocialMediaResponse
import com.ralrovio.logger.Logger

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReportsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Wraps filters in a GetStoresSocialMediaPageRequest, so the server receives the filters
     * inside that envelope rather than as a bare object.
     */
    suspend fun getStoresSocialMedia(filters: StoreSocialMediaPageReviewFilters): StoreSocialMediaResponse {
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/reports/reviews/stores")
                contentType(ContentType.Application.Json)
                setBody(GetStoresSocialMediaPageRequest(filters))
            }.body()
        } catch (e: ServiceException.Http) {
            val logger = HttpWrapper.logger
            // Logging runs only when WARN's ordinal is at least minLogLevel's ordinal, so setting
            // the minimum level above WARN silences this line.
            if (Logger.Level.WARN.ordinal >= Logger.minLogLevel.ordinal) {
                logger.log(Logger.Level.WARN, logger.tag, e, null)
            }
            // Only a 401 leads to a retry; every other HTTP status goes straight to the rethrow
            // below.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                if (Logger.Level.DEBUG.ordinal >= Logger.minLogLevel.ordinal) {
                    logger.log(Logger.Level.DEBUG, logger.tag, null, "Received 401, trying to sign in with refresh token")
                }
                // Refreshes the session before retrying; the retry is sent only if this returns
                // SignInResponse.Success.
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // This retry sits in the catch block, outside the try, so any error it raises
                    // reaches the caller directly and cannot trigger a second refresh. At most one
                    // retry is made per call.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/reports/reviews/stores")
                        contentType(ContentType.Application.Json)
                        setBody(GetStoresSocialMediaPageRequest(filters))
                    }.body()
                } else {
                    // Rethrows the original 401 exception, so the caller sees the HTTP failure,
                    // not the sign-in result.
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Posts info as the request body exactly as given, without wrapping it; the retry path sends
     * the same object again.
     */
    suspend fun getSentimentsSummaryResponse(info: ReviewSummarySentimentRequest): SentimentSummaryResponse {
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/reports/sentiment/summary")
                contentType(ContentType.Application.Json)
                setBody(info)
            }.body()
        } catch (e: ServiceException.Http) {
            val logger = HttpWrapper.logger
            if (Logger.Level.WARN.ordinal >= Logger.minLogLevel.ordinal) {
                logger.log(Logger.Level.WARN, logger.tag, e, null)
            }
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                if (Logger.Level.DEBUG.ordinal >= Logger.minLogLevel.ordinal) {
                    logger.log(Logger.Level.DEBUG, logger.tag, null, "Received 401, trying to sign in with refresh token")
                }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/reports/sentiment/summary")
                        contentType(ContentType.Application.Json)
                        setBody(info)
                    }.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Sends the filters wrapped as ReviewReportsRequest(filters = filters); the retry after a 401
     * rebuilds this same request.
     */
    suspend fun getReport(filters: ReportFilters): ReviewsReportsResponse {
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/reports/reviews")
                contentType(ContentType.Application.Json)
                setBody(ReviewReportsRequest(filters = filters))
            }.body()
        } catch (e: ServiceException.Http) {
            val logger = HttpWrapper.logger
            if (Logger.Level.WARN.ordinal >= Logger.minLogLevel.ordinal) {
                logger.log(Logger.Level.WARN, logger.tag, e, null)
            }
            // The status code is compared against HttpStatusCode.Unauthorized.value, which is the
            // integer 401.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                if (Logger.Level.DEBUG.ordinal >= Logger.minLogLevel.ordinal) {
                    logger.log(Logger.Level.DEBUG, logger.tag, null, "Received 401, trying to sign in with refresh token")
                }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // A failure here propagates unlogged, because the warning above was written
                    // only for the first attempt.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/reports/reviews")
                        contentType(ContentType.Application.Json)
                        setBody(ReviewReportsRequest(filters = filters))
                    }.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
