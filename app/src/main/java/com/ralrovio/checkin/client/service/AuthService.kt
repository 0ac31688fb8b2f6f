/*
 * AuthService runs account sign-in against endpoints under baseAuthUrl, each sent with authApiKey
 * as the key query parameter, and token and phone calls against baseCheckInUrl. Each successful
 * sign-in passes its id token to setAuthToken and to the optional idTokenWatcher before returning.
 * The sign-in methods turn ServiceException.Http and ServiceException.Network into
 * SignInResponse.Error values. sendPasswordReset and the phone and token calls let every exception
 * reach the caller. signIn chains a password sign-in, a createToken call and a custom-token
 * sign-in, in that order.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.IdToken
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.auth.AuthVerifyResponse
import com.ralrovio.checkin.server.model.user.PhoneNumberAuthRequest
import com.ralrovio.checkin.server.model.user.TriggerPhoneNumberAuthRequest
import com.ralrovio.checkin.server.model.user.UserPhoneNumberAuthItemResponse
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

/**
 * setAuthToken receives the id token from every sign-in path except verifyCustomToken.
 * idTokenWatcher may be null. When present, it gets each such token with a label naming the
 * credential that produced it.
 */
class AuthService(
    private val httpClient: HttpClient,
    private val serverConfig: ServerConfig,
    private val setAuthToken: (String) -> Unit,
    private val idTokenWatcher: ((IdToken) -> Unit)?
) {
    /**
     * The result is the custom-token sign-in, not the password one. The string from createToken
     * becomes the custom token, so the caller only sees the second step's tokens.
     */
    internal suspend fun signIn(email: String, password: String): SignInResponse {
        return try {
            val response = httpClient.post {
                url("${serverConfig.baseAuthUrl}/v1/accounts:signInWithPassword")
                contentType(ContentType.Application.Json)
                parameter("key", serverConfig.authApiKey)
                setBody(SignInRequest(email, password))
            }.body<SignInResponse.Success>()

            // If createToken or the custom-token step then fails, this password token stays set,
            // because no error path resets it.
            setAuthToken(response.idToken)
            idTokenWatcher?.invoke(IdToken(response.idToken, "email: $email"))
            signInWithCustomToken(createToken())
        } catch (e: ServiceException.Http) {
            logger.w(e)
            // A null body becomes an empty string. If the body is not a JSON SignInResponse.Error,
            // decoding throws and the fallback below builds an Error from the cause's message
            // instead.
            try {
                CheckInServiceClient.JSON.decodeFromString(SignInResponse.Error.serializer(), e.body.orEmpty())
            } catch (t: Throwable) {
                logger.w(t)
                // The cause may have no message, so the Error's message can be null.
                SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
            }
        } catch (e: ServiceException.Network) {
            logger.w(e)
            SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
        }
    }


    /**
     * The parsed Success is returned unchanged after the token is stored and the watcher is
     * called.
     */
    suspend fun signInWithCustomToken(token: String): SignInResponse {
        return try {
            val response = httpClient.post {
                url("${serverConfig.baseAuthUrl}/v1/accounts:signInWithCustomToken")
                contentType(ContentType.Application.Json)
                parameter("key", serverConfig.authApiKey)
                setBody(SignInWithCustomTokenRequest(token))
            }.body<SignInResponse.Success>()

            setAuthToken(response.idToken)
            idTokenWatcher?.invoke(IdToken(response.idToken, "token: $token"))
            response
        } catch (e: ServiceException.Http) {
            logger.w(e)
            try {
                CheckInServiceClient.JSON.decodeFromString(SignInResponse.Error.serializer(), e.body.orEmpty())
            } catch (t: Throwable) {
                logger.w(t)
                SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
            }
        } catch (e: ServiceException.Network) {
            logger.w(e)
            SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
        }
    }

    /**
     * This catch covers failures of requestCustomToken. signInWithCustomToken catches its own HTTP
     * and network failures and returns an Error.
     */
    suspend fun signInWithSelectedStore(storeId: Int): SignInResponse {
        return try {
            val response  = requestCustomToken(storeId)
            signInWithCustomToken(response.customToken)
        } catch (e: ServiceException.Http) {
            logger.w(e)
            try {
                CheckInServiceClient.JSON.decodeFromString(SignInResponse.Error.serializer(), e.body.orEmpty())
            } catch (t: Throwable) {
                logger.w(t)
                SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
            }
        } catch (e: ServiceException.Network) {
            logger.w(e)
            SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
        }
    }

    /**
     * The refresh endpoint replies with SignInRefreshResponse. Its fields are copied into a
     * SignInResponse.Success so callers handle one result type for all sign-ins.
     */
    internal suspend fun signInWithRefreshToken(refreshToken: String): SignInResponse {
        return try {
            val response = httpClient.post {
                url("${serverConfig.baseAuthUrl}/v1/token")
                contentType(ContentType.Application.Json)
                parameter("key", serverConfig.authApiKey)
                setBody(SignInWithRefreshTokenRequest(refreshToken))
            }.body<SignInRefreshResponse>()

            setAuthToken(response.idToken)
            idTokenWatcher?.invoke(IdToken(response.idToken, "refreshToken: $refreshToken"))
            // Field by field, the copy keeps idToken, refreshToken and expiresInSecondsString from
            // the refresh reply.
            SignInResponse.Success(
                idToken = response.idToken,
                refreshToken = response.refreshToken,
                expiresInSecondsString = response.expiresInSecondsString
            )
        } catch (e: ServiceException.Http) {
            logger.w(e)
            try {
                CheckInServiceClient.JSON.decodeFromString(SignInResponse.Error.serializer(), e.body.orEmpty())
            } catch (t: Throwable) {
                logger.w(t)
                SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
            }
        } catch (e: ServiceException.Network) {
            logger.w(e)
            SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
        }
    }

    /**
     * There is no catch here, so HTTP and network failures propagate to the caller.
     */
    suspend fun sendPasswordReset(email: String, languageCode: String?) {
        httpClient.post {
            url("${serverConfig.baseAuthUrl}/v1/accounts:sendOobCode")
            contentType(ContentType.Application.Json)
            parameter("key", serverConfig.authApiKey)
            // The locale header is sent only when a language code is given. Without it, the
            // server's default language applies.
            if (languageCode != null) {
                header("X-Firebase-Locale", languageCode)
            }
            setBody(PasswordResetRequest("PASSWORD_RESET", email))
        }.body<Unit>()
    }

    /**
     * Checks a custom token without storing it or notifying the watcher. The path is the fixed
     * identity-toolkit one, under baseAuthUrl.
     */
    internal suspend fun verifyCustomToken(token: String): SignInResponse {
        return try {
            httpClient.post {
                url("${serverConfig.baseAuthUrl}/identitytoolkit/v3/relyingparty/verifyCustomToken")
                contentType(ContentType.Application.Json)
                parameter("key", serverConfig.authApiKey)
                setBody(SignInWithCustomTokenRequest(token))
            }.body<SignInResponse.Success>()
        } catch (e: ServiceException.Http) {
            logger.w(e)
            try {
                CheckInServiceClient.JSON.decodeFromString(SignInResponse.Error.serializer(), e.body.orEmpty())
            } catch (t: Throwable) {
                logger.w(t)
                SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
            }
        } catch (e: ServiceException.Network) {
            logger.w(e)
            SignInResponse.Error(ResponseErrorData(message = e.cause?.message))
        }
    }

    /**
     * The phone calls send no key parameter. Neither phone call touches setAuthToken or the
     * watcher, so the verify response has to be handled by the caller.
     */
    suspend fun triggerPhoneAuthentication(countryCode: String, phoneNumber: String): UserPhoneNumberAuthItemResponse {
        return httpClient.post {
            url("${serverConfig.baseCheckInUrl}/auth/triggerPhone")
            contentType(ContentType.Application.Json)
            setBody(TriggerPhoneNumberAuthRequest(countryCode, phoneNumber))
        }.body<UserPhoneNumberAuthItemResponse>()
    }

    suspend fun phoneAuthentication(
        countryCode: String,
        phoneNumber: String,
        code: String
    ): AuthVerifyResponse {
        return httpClient.post {
            url("${serverConfig.baseCheckInUrl}/auth/phone")
            contentType(ContentType.Application.Json)
            setBody(PhoneNumberAuthRequest(countryCode,phoneNumber,code))
        }.body<AuthVerifyResponse>()
    }

    /**
     * This GET and requestCustomToken's POST both use /auth/createToken. Here the raw body is
     * returned as a string, and signIn uses that string as a custom token.
     */
    suspend fun createToken(): String {
        return httpClient.get {
            url("${serverConfig.baseCheckInUrl}/auth/createToken")
        }.body<String>()
    }

    /**
     * With the default null, the request is sent with no store id in CreateTokenRequest.
     * signInWithSelectedStore passes a concrete storeId.
     */
    suspend fun requestCustomToken(storeId: Int? = null): CreateTokenResponse {
        return httpClient.post {
            url("${serverConfig.baseCheckInUrl}/auth/createToken")
            contentType(ContentType.Application.Json)
            setBody(CreateTokenRequest(storeId))
        }.body<CreateTokenResponse>()
    }


    /**
     * The createToken call serves as a probe, and its token is discarded. Only an HTTP 499 returns
     * false. For example, a 499 gives false, while a 401 or a timeout gives true.
     */
    suspend fun clientVersionUpdated(): Boolean {
        return try {
            createToken()
            true
        } catch (e: ServiceException) {
            logger.w(e)
            // Any other HTTP status, a network failure, or any other throwable but a cancellation
            // counts as updated.
            if (e is ServiceException.Http) {
                e.statusCode != 499
            } else {
                true
            }
        } catch (t: Throwable) {
            // A cancellation is rethrown so the surrounding coroutine still stops. Otherwise it
            // would be swallowed and reported as an update.
            if (t is CancellationException) throw t
            true
        }
    }

    companion object {
        /**
         * All instances share one logger, tagged with the class's simple name.
         */
        private val logger = Logger(AuthService::class.simpleName!!)
    }
}
