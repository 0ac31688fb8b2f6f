/*
 * Sends review, review-configuration, CSV-customer, analytics and social-media requests to the
 * check-in server and decodes the JSON replies into the model types. Every URL is built from
 * serverConfig.baseCheckInUrl, so pointing that config at another host moves all calls together.
 * Some methods drive the raw ktor client (httpClient.httpClient) and handle errors inline: a
 * ServiceException.Http is logged, and a 401 triggers one refresh-token sign-in through
 * httpClient.authManager. A Success result repeats the identical request, and any other result
 * rethrows the original exception. Other methods go through the wrapper's typed post and handle no
 * errors here. The class keeps no mutable state of its own, so calls are independent and need no
 * particular order.
 */
package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.GetAnyReviewStoreInfoRequest
import com.adcentral.client.model.review.GetOrCreateReviewOrganizationsConfigRequest
import com.adcentral.client.model.review.GetOrCreateReviewOrganizationsConfigResponse
import com.adcentral.client.model.review.GetReviewsStoreManagerRequest
import com.adcentral.client.model.review.GetStoresStoreReviewsRequest
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewFiltersManager
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.review.ReviewStoreConfigNotifications
import com.adcentral.client.model.review.ReviewStoreInfo
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.client.model.review.StoreStoreReviewInfo
import com.adcentral.client.model.review.UpdateReviewConfigStoreRequest
import com.adcentral.client.model.review.VerifyCprStoreReviewRequest
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.replycentral.AccountConnectionRequest
import com.ralrovio.checkin.server.model.replycentral.GetUserAnsweredReviewsRequest
import com.ralrovio.checkin.server.model.replycentral.GetUserAnsweredReviewsResponse
import com.ralrovio.checkin.server.model.replycentral.RefreshAccountPages
import com.ralrovio.checkin.server.model.replycentral.RefreshPageReviews
import com.ralrovio.checkin.server.model.replycentral.SocialMediaPagesRequest
import com.ralrovio.checkin.server.model.replycentral.SocialMediaPagesResponse
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.checkin.server.model.review.GetReviewsAnalyticsRequest
import com.ralrovio.checkin.server.model.review.ReviewStoreConfigNotificationsRequest
import com.ralrovio.checkin.server.model.review.ReviewStoreConfigNotificationsResponse
import com.ralrovio.checkin.server.model.review.StoreAvailableRecipientResponse
import com.ralrovio.checkin.server.model.review.StoreRequest
import com.ralrovio.checkin.server.model.review.UpdatePageRequest
import com.ralrovio.checkin.server.model.review.UpdateStoreReviewRequest
import com.ralrovio.checkin.server.model.review.VerifyCsvUsersRequest
import com.ralrovio.checkin.server.model.review.VerifyCsvUsersResponse
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.datetime.Instant


/**
 * Both dependencies are read-only and shared by every method; the wrapper supplies the ktor
 * client, the auth manager and the logger used in the catch blocks.
 */
class ReplyCentralService (private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    // Builds the Google sign-in URL for the given challenge code.
    fun getSocialMediaAuthUrl(challengeCode: String) = "${serverConfig.baseCheckInUrl}/social-media/auth/google?challengeCode=$challengeCode"

    /**
     * Requests store reviews, retrying once with refreshed auth if a 401 is received.
     */
    suspend fun getAnyStoreReviews(params: ReviewFiltersManager): List<ReviewStoreReview> =
        try {
            // preparePost builds a statement that is only sent by execute(), and call.body decodes
            // the reply as a list of reviews.
            httpClient.httpClient.preparePost {
                url("${serverConfig.baseCheckInUrl}/stores/reviews")
                contentType(ContentType.Application.Json)
                // The filters are wrapped in GetReviewsStoreManagerRequest so the server receives
                // them inside that envelope rather than as a bare object.
                setBody(GetReviewsStoreManagerRequest(params))
            }.execute().call.body<List<ReviewStoreReview>>()
        } catch (e: ServiceException.Http) {
            // The warning is logged for every HTTP failure, including the 401 that leads to a
            // retry, so one 401 followed by a successful retry still leaves a warning in the log.
            HttpWrapper.logger.w(e)
            // Only 401 is treated as an expired session; for example, a 403 or 500 skips the
            // sign-in and goes straight to the rethrow below.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // There is no loop, so at most two requests are sent. A failure of the second
                // request propagates to the caller uncaught, because it sits outside the try.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success ->
                        httpClient.httpClient.preparePost {
                            url("${serverConfig.baseCheckInUrl}/stores/reviews")
                            contentType(ContentType.Application.Json)
                            setBody(GetReviewsStoreManagerRequest(params))
                        }.execute().call.body<List<ReviewStoreReview>>()
                    else -> throw e
                }
            } else {
                // Non-401 errors keep their original exception type and status, so callers can
                // still inspect statusCode.
                throw e
            }
        }

    /**
     * Copies the connect, request and socket limits from Timeout.SERVICE_VERIFY_REQUEST onto a
     * per-request timeout config. Both attempts of verifyCprStorePage and the trainStoreReviews
     * call therefore share one set of limits.
     */
    private fun configureTimeout(config: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        // apply is used only for its receiver scope; its returned value is discarded.
        config.apply {
            connectTimeoutMillis = Timeout.SERVICE_VERIFY_REQUEST.connectTimeoutMillis
            requestTimeoutMillis = Timeout.SERVICE_VERIFY_REQUEST.requestTimeoutMillis
            socketTimeoutMillis = Timeout.SERVICE_VERIFY_REQUEST.socketTimeoutMillis
        }
    }

    /**
     * Asks the server to verify the store's review page and returns nothing. Success means no
     * exception was thrown, and each attempt carries the longer verify timeouts.
     */
    suspend fun verifyCprStorePage(storeId: Int) {
        try {
            val response = httpClient.httpClient.post {
                // Inside timeout the receiver is the capability config, so `this` is passed
                // straight to configureTimeout.
                timeout { configureTimeout(this) }
                url(serverConfig.baseCheckInUrl + "/reviews/stores/verify")
                contentType(ContentType.Application.Json)
                setBody(VerifyCprStoreReviewRequest(storeId))
            }
            // Decoding the reply as Unit ignores any content; only the absence of an exception
            // matters to callers.
            response.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // This is an early-exit form of the same rule used elsewhere: anything but 401 leaves
            // the method immediately with the original exception.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            // Refresh the session once and repeat the request
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // The sign-in is attempted only after a 401, never before the first request.
            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            // A failed or non-Success sign-in rethrows the first 401, not an error from the
            // sign-in call itself.
            if (signInResponse !is SignInResponse.Success) {
                throw e
            }

            // The repeated request rebuilds the body and timeout from the same storeId, so both
            // attempts send identical content.
            val response = httpClient.httpClient.post {
                timeout { configureTimeout(this) }
                url(serverConfig.baseCheckInUrl + "/reviews/stores/verify")
                contentType(ContentType.Application.Json)
                setBody(VerifyCprStoreReviewRequest(storeId))
            }
            // Any exception from this second attempt is not caught here and reaches the caller.
            response.body<Unit>()
        }
    }

    /**
     * Fetches review info for several stores. The return type lets body() infer
     * StoreStoreReviewInfo without a type argument.
     */
    suspend fun getStoresStoreReview(filters: StoreStoreReviewFilters): StoreStoreReviewInfo {
        return try {
            // This post overload takes the URL as its first argument instead of calling url()
            // inside the builder.
            httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/reviews/stores") {
                contentType(ContentType.Application.Json)
                setBody(GetStoresStoreReviewsRequest(filters = filters))
            }.body()
        } catch (e: ServiceException.Http) {
            // Logged before the status check, so every HTTP failure is recorded whether or not a
            // retry follows.
            HttpWrapper.logger.w(e)
            // On 401, refresh the session once and repeat the request; other failures are rethrown
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                // The lambda form of d defers building the message to the logger.
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                // Only the Success subtype allows the retry; any other sign-in outcome falls
                // through to rethrowing the original exception.
                if (signInResponse is SignInResponse.Success) {
                    httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/reviews/stores") {
                        contentType(ContentType.Application.Json)
                        setBody(GetStoresStoreReviewsRequest(filters = filters))
                    }.body()
                } else {
                    // The original ServiceException.Http is rethrown, so the caller sees the 401
                    // and not the sign-in result.
                    throw e
                }
            } else {
                // Non-401 statuses are rethrown without attempting a sign-in.
                throw e
            }
        }
    }

// getReviewStoreInfo posts a store id to the review info endpoint, retries
// after a refresh-token sign-in on 401, and returns the parsed review store info.
    suspend fun getReviewStoreInfo(storeId: Int): ReviewStoreInfo {

        // The local helper keeps both attempts byte-for-byte identical. It captures storeId and
        // serverConfig from the enclosing call, and only the client is passed in.
        suspend fun post(client: HttpClient): HttpResponse {
            return client.post {
                url(serverConfig.baseCheckInUrl + "/stores/reviews/info")

                contentType(ContentType.Application.Json)
                setBody(GetAnyReviewStoreInfoRequest(storeId))
            }
        }

        // The try is an expression, so its value (first attempt or retry) is what the function
        // returns.
        return try {
            // body is decoded outside post, so a decoding failure is not a ServiceException.Http
            // unless the wrapper maps it to one.
            post(httpClient.httpClient).body<ReviewStoreInfo>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 continues to the sign-in; every other status is rethrown at once.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Both branches must yield ReviewStoreInfo or throw, which is why the else branch
            // rethrows instead of returning.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // Retry request after refreshing token
                    post(httpClient.httpClient).body<ReviewStoreInfo>()
                }
                else -> {
                    // The caught 401 is rethrown unchanged when the refresh sign-in does not
                    // succeed.
                    throw e
                }
            }
        }
    }

    // Pushes the review store configuration to the server; when the server
    // answers 401, signs in again with the refresh token and retries the update.
    suspend fun updateAnyConfigStore(config: ReviewStoreConfig) {


        // The URL is computed once before the try, so the first attempt and the retry hit the same
        // endpoint.
        val baseUrl = serverConfig.baseCheckInUrl
        // This endpoint is called with PUT, unlike most of the class, which uses POST.
        val url = "$baseUrl/stores/reviews/config"

            try {

                // The request envelope is built once for the first attempt; the retry builds an
                // equal one from the same config.
                val setReviewConfigRequest = UpdateReviewConfigStoreRequest(config)
                // put(url) sends the config as JSON; the Unit body only confirms the exchange
                // finished.
                httpClient.httpClient.put(url) {
                    contentType(ContentType.Application.Json)
                    setBody(setReviewConfigRequest)
                }.body<Unit>()


            } catch (e: ServiceException.Http) {
                HttpWrapper.logger.w(e)
                // Only a 401 leads to the refresh sign-in; other HTTP errors take the final else.
                if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                    HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                    val loginResponse = httpClient.authManager.signInWithRefreshToken()
                    // The result is tested with is, so any outcome other than
                    // SignInResponse.Success counts as failure.
                    if (loginResponse is SignInResponse.Success) {
                        // The retry is not guarded, so a second 401 or any other error propagates
                        // to the caller.
                        httpClient.httpClient.put(url) {
                            contentType(ContentType.Application.Json)
                            setBody(
                                UpdateReviewConfigStoreRequest(config)
                            )
                        }
                            .body<Unit>()

                    } else {
                        throw e
                    }
                } else {
                    throw e
                }
            }

    }

    // Posts the review organization config; the wrapper signs in again with the
    // refresh token and retries once when the server answers 401.
    suspend fun selectOrUpdateReviewConfigStore(
        config: ReviewOrganizationConfig
    ): ReviewOrganizationConfig {

        // The wrapper's post is typed with the response envelope. Only its organizationConfig is
        // returned, and the rest of the envelope is dropped.
        return httpClient.post<
                GetOrCreateReviewOrganizationsConfigResponse
                > {
            // The same endpoint both reads and creates the organization config, which is why the
            // request type is named GetOrCreate.
            url(serverConfig.baseCheckInUrl + "/reviews/organizations/config")
            contentType(ContentType.Application.Json)
            setBody(GetOrCreateReviewOrganizationsConfigRequest(config))
        }.organizationConfig
    }

    /**
     * Sends the review update to the server, retries once after a 401 by signing in
     * with the refresh token, and returns the stored review.
     */
    suspend fun updateReviewStore(
        storeId: Int,
        reviewId: String,
        status: ReviewReviewStatus,
        message: String?,
        userId: String?,
        answeredBy: ReviewAnsweredBy
    ): ReviewStoreReview {
        // review takes the value of whichever attempt succeeded, so the return below needs no
        // separate branches.
        val review = try {
            // The first attempt is delegated to sendUpdateRequest so the retry sends exactly the
            // same PUT.
            sendUpdateRequest(
                storeId,
                reviewId,
                status,
                message,
                userId,
                answeredBy
            )
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 starts the refresh sign-in; other status codes are rethrown with their
            // original exception.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val loginResult = httpClient.authManager.signInWithRefreshToken()
                if (loginResult is SignInResponse.Success) {
                    // The retry reuses every argument unchanged, including nullable message and
                    // userId, and it is not wrapped in a try.
                    sendUpdateRequest(
                        storeId,
                        reviewId,
                        status,
                        message,
                        userId,
                        answeredBy
                    )
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
        // The returned review is the server's decoded copy, not the values passed in.
        return review
    }

    /**
     * Builds and sends the PUT for one review update and decodes the stored review from the reply.
     * Both attempts in updateReviewStore go through here.
     */
    private suspend fun sendUpdateRequest(
        storeId: Int,
        reviewId: String,
        status: ReviewReviewStatus,
        message: String?,
        userId: String?,
        answeredBy: ReviewAnsweredBy
    ): ReviewStoreReview {
        // PUT is used here, and the reply body is decoded as ReviewStoreReview.
        return httpClient.httpClient.put {
            url("${serverConfig.baseCheckInUrl}/reviews/update")
            contentType(ContentType.Application.Json)
            // The arguments go positionally to UpdateStoreReviewRequest, so they must stay in the
            // constructor's parameter order. Null message or userId values are passed through
            // unchanged.
            setBody(
                UpdateStoreReviewRequest(
                    storeId,
                    reviewId,
                    status,
                    message,
                    userId,
                    answeredBy
                )
            )
        }.body<ReviewStoreReview>()
    }

    // Asks the server to refresh the social media pages of a store. On a 401 the
    // wrapper signs in again with the refresh token and retries once.
    suspend fun refreshPages(storeId: Int) {
        // Typed as Unit, so nothing from the reply is returned to the caller.
        httpClient.post<Unit> {
            url("${serverConfig.baseCheckInUrl}/social-media/refresh-pages")
            contentType(ContentType.Application.Json)
            setBody(RefreshAccountPages(storeId))
        }
    }

    // Posts the store's review refresh; the wrapper retries once after a refresh-token sign-in on a 401.
    suspend fun refreshReviews(storeId: Int) {
        httpClient.post<Unit> {
            // Only the socket timeout is set for this request, with refreshReviewsSocketTimeout;
            // connect and request timeouts are left unset here.
            timeout { socketTimeoutMillis = refreshReviewsSocketTimeout }
            url(serverConfig.baseCheckInUrl + "/social-media/refresh-reviews")
            contentType(ContentType.Application.Json)
            setBody(RefreshPageReviews(storeId))
        }
    }

    // The wrapper logs failures and, on HTTP 401, signs in with the refresh token and retries once
    suspend fun trainStoreReviews(trainingRequest: AcTrainingAiRequest): AcTrainingAiResponse =
        httpClient.post<AcTrainingAiResponse> {
            // A function reference to configureTimeout is passed directly, which gives this call
            // the same limits as verifyCprStorePage.
            timeout(::configureTimeout)
            url("${serverConfig.baseCheckInUrl}/reviews/ai/training")
            contentType(ContentType.Application.Json)
            setBody(trainingRequest)
        }

    // Sends the social media store page update and retries it once after a sign-in on a 401.
    suspend fun updateSocialMediaConfigStorePage(storeId: Int, pageId: String) {
        try {
            // preparePost plus execute sends the request; the Unit body is read only to finish the
            // exchange.
            httpClient.httpClient.preparePost {
                url("${serverConfig.baseCheckInUrl}/social-media/stores/pages")
                contentType(ContentType.Application.Json)
                setBody(UpdatePageRequest(storeId, pageId))
            }.execute().body<Unit>()
        } catch (e: ServiceException.Http) {
            // The exception is passed by parameter name here, with the same effect as the
            // positional calls elsewhere.
            HttpWrapper.logger.w(exception = e)
            // Only an unauthorized status leads to the refresh sign-in; any other code is rethrown
            // below.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()

                // The page update is resent only when the sign-in returns Success.
                if (signInResponse is SignInResponse.Success) {
                    // The retry rebuilds UpdatePageRequest from the same storeId and pageId, and
                    // its failure is not caught.
                    httpClient.httpClient.preparePost {
                        url("${serverConfig.baseCheckInUrl}/social-media/stores/pages")
                        contentType(ContentType.Application.Json)
                        setBody(UpdatePageRequest(storeId, pageId))
                    }.execute().body<Unit>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Posts the account details to link a Google account; on a 401 it refreshes the
     * sign-in and posts once more.
     */
    suspend fun requestGoogleAccountConnection(
        accountName: String,
        accountEmail: String,
        accountPhoneNumber: String,
        storeId: Int,
        userId: String
    ) {
        try {
            // The URL path differs from the other endpoints in this class, which sit under
            // /reviews, /stores or /social-media.
            httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/replycentral/account-connection") {
                contentType(ContentType.Application.Json)
                // Named arguments map each account field explicitly, so their order here does not
                // depend on the constructor's order.
                setBody(
                    AccountConnectionRequest(
                        name = accountName,
                        email = accountEmail,
                        phoneNumber = accountPhoneNumber,
                        userId = userId,
                        storeId = storeId
                    )
                )
            }.body<Unit>()
        } catch (exception: ServiceException.Http) {
            // Every HTTP failure is logged before the status is checked.
            HttpWrapper.logger.w(exception)

            // Only a 401 leads to a refresh sign-in; other HTTP errors are rethrown unchanged.
            if (exception.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                // A when on the sign-in result: Success retries, and anything else rethrows the
                // original exception.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // The second post repeats the same account details and is not caught, so
                        // its failure reaches the caller.
                        httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/replycentral/account-connection") {
                            contentType(ContentType.Application.Json)
                            setBody(
                                AccountConnectionRequest(
                                    name = accountName,
                                    email = accountEmail,
                                    phoneNumber = accountPhoneNumber,
                                    userId = userId,
                                    storeId = storeId
                                )
                            )
                        }.body<Unit>()
                    }
                    else -> throw exception
                }
            } else {
                // Non-401 errors leave without touching the session.
                throw exception
            }
        }
    }

    // Uploads customer CSV rows for validation; the wrapper retries once after a
    // refresh-token sign-in when the server answers 401.
    suspend fun validateCustomersCsv(
        storeId: Int,
        rowsData: List<CsvUser.NewCsvUser>,
    ): VerifyCsvUsersResponse {
        // The rows are sent to /reviews/upload-csv, and the server's validation result is returned
        // as VerifyCsvUsersResponse.
        return httpClient.post<VerifyCsvUsersResponse> {
            url("${serverConfig.baseCheckInUrl}/reviews/upload-csv")
            contentType(ContentType.Application.Json)
            setBody(VerifyCsvUsersRequest(storeId, rowsData))
        }
    }

    // Uploads the CSV rows of a store; on a 401 it signs in again with the
    // refresh token and retries the request once.
    suspend fun uploadCustomersCsv(storeId: Int, rowsData: List<CsvUser.NewCsvUser>): List<CsvUser.RegisteredCsvUser> {
        // Sends the same VerifyCsvUsersRequest shape as validateCustomersCsv, but to
        // /reviews/upload-users, and returns the registered users.
        try {
            // The return inside the try supplies the result, and body() infers
            // List<CsvUser.RegisteredCsvUser> from the function's return type.
            return httpClient.httpClient
                .preparePost {
                    url(serverConfig.baseCheckInUrl + "/reviews/upload-users")
                    contentType(ContentType.Application.Json)
                    setBody(
                        VerifyCsvUsersRequest(
                            storeId = storeId,
                            csvRows = rowsData
                        )
                    )
                }
                .execute()
                .body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 triggers the sign-in; any other status is rethrown.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Branches return or throw directly, so no value escapes the when.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // The retry reposts the same rows; an error here reaches the caller
                        // uncaught.
                        return httpClient.httpClient
                            .preparePost {
                                url(serverConfig.baseCheckInUrl + "/reviews/upload-users")
                                contentType(ContentType.Application.Json)
                                setBody(
                                    VerifyCsvUsersRequest(
                                        storeId = storeId,
                                        csvRows = rowsData
                                    )
                                )
                            }
                            .execute()
                            .body()
                    }
                    else -> {
                        throw e
                    }
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Reads the store's notification settings from a response envelope whose reviewStoreConfig may
     * be null.
     */
    suspend fun getReviewStoreConfigNotifications(storeId: Int): ReviewStoreConfigNotifications {
        return try {
            // The raw HttpResponse is kept so it can be decoded into the envelope type in a
            // separate step.
            val httpResponse: HttpResponse =
                httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/reviews/store-notifications-config")
                    contentType(ContentType.Application.Json)
                    // The request object is built inside the builder lambda, so the retry
                    // constructs its own copy.
                    val request = ReviewStoreConfigNotificationsRequest(storeId)
                    setBody(request)
                }
            // The explicit type on response tells body() which envelope class to decode.
            val response: ReviewStoreConfigNotificationsResponse = httpResponse.body()
            // A null reviewStoreConfig throws NullPointerException here. That is not a
            // ServiceException.Http, so it is not caught and no retry happens.
            response.reviewStoreConfig!!
        } catch (e: ServiceException.Http) {
            // Logged for every HTTP failure, including the 401 that is retried.
            HttpWrapper.logger.w(e)
            // On 401, refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // The sign-in runs once; non-Success results rethrow the first exception.
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    val httpResponse: HttpResponse =
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/reviews/store-notifications-config")
                            contentType(ContentType.Application.Json)
                            val request = ReviewStoreConfigNotificationsRequest(storeId)
                            setBody(request)
                        }
                    val response: ReviewStoreConfigNotificationsResponse = httpResponse.body()
                    // The retried reply follows the same null rule: a missing config throws
                    // instead of returning.
                    response.reviewStoreConfig!!
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // On a 401 the request is sent once more after signing in with the refresh token.
    suspend fun getAvailableRecipientClients(storeId: Int): StoreAvailableRecipientResponse =
        try {
            // Expression-bodied, so body() infers StoreAvailableRecipientResponse from the
            // declared return type.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/reviews/available-contacts")
                contentType(ContentType.Application.Json)
                setBody(StoreRequest(storeId))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Success repeats the identical post; any other result rethrows the 401.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // This retry sits outside any try, so its failure goes straight to the
                        // caller.
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/reviews/available-contacts")
                            contentType(ContentType.Application.Json)
                            setBody(StoreRequest(storeId))
                        }.body()
                    }

                    else -> {
                        throw e
                    }
                }
            } else {
                throw e
            }
        }

    // Posts the store and date range to the check-in server and reads back the analytics.
    // On a 401 the wrapper signs in again with the refresh token and repeats the request once.
    suspend fun getReviewAnalytics(
        storeId: Int,
        from: Instant,
        to: Instant
    ): ReviewAnalytic = httpClient.post {
        // No type argument is given, so the wrapper's post is resolved to ReviewAnalytic from the
        // declared return type.
        url(serverConfig.baseCheckInUrl + "/reviews/analytics")
        contentType(ContentType.Application.Json)
        // from and to are passed through as given; nothing here checks that from precedes to.
        setBody(GetReviewsAnalyticsRequest(storeId, from, to))
    }

    /**
     * Retrieves reviews that a user has answered for a specific store.
     * On a 401 the wrapper signs in with the refresh token and sends the request once more.
     */
    suspend fun getUserAnsweredReviews(storeId: Int): GetUserAnsweredReviewsResponse {
        // The wrapper's post result type is inferred from the function's declared return type.
        return httpClient.post {
            url("${serverConfig.baseCheckInUrl}/reviews/users")
            contentType(ContentType.Application.Json)
            setBody(GetUserAnsweredReviewsRequest(storeId = storeId))
        }
    }

    // Posts the page query as JSON; the wrapper retries once after a refresh-token sign-in on 401.
    suspend fun getSocialMediaPages(accountId: String, search: String?, limit: Int, offset: Int): List<SocialMediaPage> =
        httpClient.post<SocialMediaPagesResponse> {
            // search may be null, and limit and offset are sent unchanged, so paging rules are
            // left to the server. For example, limit 20 with offset 40 asks for the third page of
            // 20.
            url("${serverConfig.baseCheckInUrl}/social-media/pages")
            contentType(ContentType.Application.Json)
            setBody(
                SocialMediaPagesRequest(
                    accountId,
                    search,
                    limit,
                    offset,
                )
            )
        }.pages

    /**
     * Shared limits for the timeout extension helpers below.
     */
    companion object {
        /**
         * 300_000 ms is 300 seconds, or five minutes.
         */
        private const val REQUEST_TIMEOUT_MS = 300_000L
        /**
         * 5_000 ms gives the connection five seconds to open.
         */
        private const val CONNECT_TIMEOUT_MS = 5_000L
    }

// Private helpers that apply the same HTTP timeout settings to a request.
    private fun HttpRequestBuilder.verifyCprStorePageTimeouts() {
        // These limits apply only to the request being built: request and socket timeouts share
        // the five-minute value, while connecting gives up after five seconds.
        timeout {
            requestTimeoutMillis = REQUEST_TIMEOUT_MS
            connectTimeoutMillis = CONNECT_TIMEOUT_MS
            socketTimeoutMillis = REQUEST_TIMEOUT_MS
        }
    }

    private fun HttpRequestBuilder.refreshReviewsTimeouts() {
        // Uses the same values as verifyCprStorePageTimeouts, so changing a constant changes both
        // helpers.
        timeout {
            requestTimeoutMillis = REQUEST_TIMEOUT_MS
            connectTimeoutMillis = CONNECT_TIMEOUT_MS
            socketTimeoutMillis = REQUEST_TIMEOUT_MS
        }
    }

    private fun HttpRequestBuilder.trainStoreReviewsTimeouts() {
        // Uses the same three limits as the other two helpers, so all three stay aligned through
        // the companion constants.
        timeout {
            requestTimeoutMillis = REQUEST_TIMEOUT_MS
            connectTimeoutMillis = CONNECT_TIMEOUT_MS
            socketTimeoutMillis = REQUEST_TIMEOUT_MS
        }
    }
}
