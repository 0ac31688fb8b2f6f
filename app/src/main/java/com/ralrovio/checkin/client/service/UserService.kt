package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.CprBlockedSignIn
import com.ralrovio.checkin.server.model.user.GetStoreTeamMembers
import com.ralrovio.checkin.server.model.user.SendInviteRequest
import com.ralrovio.checkin.server.model.user.UserByCodeAndPhoneRequest
import com.ralrovio.checkin.server.model.user.UserFeedbackRequest
import com.ralrovio.checkin.server.model.user.UserFeedbackResponse
import com.ralrovio.checkin.server.model.user.UserGetResponse
import com.ralrovio.checkin.server.model.user.UserPhoneNumberExistsResponse
import com.ralrovio.checkin.server.model.user.UserPhoneNumberRequest
import com.ralrovio.checkin.server.model.user.UserResetPasswordRequest
import com.ralrovio.checkin.server.model.user.UserResetPasswordResponse
import com.ralrovio.checkin.server.model.user.UserSignUpRequest
import com.ralrovio.checkin.server.model.user.UserSignUpResponse
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneRequest
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneResponse
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyEmailResponse
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyPhoneResponse
import com.ralrovio.checkin.server.model.user.UserUpdateResponse
import com.ralrovio.checkin.server.model.user.UserVerifyPhoneRequest
import com.ralrovio.checkin.server.model.user.UserVerifyResponse
import com.ralrovio.checkin.server.model.user.VerifyInviteResponse
import com.ralrovio.checkin.server.model.user.VerifyPhoneByCodeResponse
import com.ralrovio.checkin.server.model.user.VerifyUserInviteRequest
import com.ralrovio.checkin.server.model.user.VerifyUserInviteResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType


class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    companion object {
        /**
         * The !! holds because a named class always has a simpleName.
         */
        private val logger = Logger(UserService::class.simpleName!!)
        // Throws the given throwable unchecked; the return type only lets callers write "throw rethrow(e)".
        @Suppress("UNCHECKED_CAST")
        private fun <T : Throwable> rethrow(thrown: Throwable?): RuntimeException {
            // T is erased to Throwable, so this cast never fails.
            throw thrown as T
        }
    }

// The sign-up call of the user service. It posts the request, and when the server
// answers 401 it signs in again with the refresh token and retries.
    private suspend fun postSignUp(req: UserSignUpRequest): HttpResponse =
        httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/users/signUp") {
            // The JSON content type lets the client's content negotiation serialize req in
            // setBody.
            contentType(ContentType.Application.Json)
            setBody(req)
        }

    suspend fun signUp(req: UserSignUpRequest): UserSignUpResponse {
        try {
            return postSignUp(req).body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Only one retry: the second post is outside the try, so its failure reaches the
                // caller, and any sign-in result other than Success rethrows the original 401.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> return postSignUp(req).body()
                    else -> throw e
                }
            } else {
                // Non-401 statuses reach the caller unchanged, after the warning is logged.
                throw e
            }
        }
    }

    // Fetches the current user; on a 401 it signs in with the refresh token and retries once.
    suspend fun get(): User {
        val response = try {
            httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/users")
            }.body<UserGetResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 triggers a refresh; other HTTP errors propagate unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            }

            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            if (signInResponse is SignInResponse.Success) {
                // This retry sits outside the try, so a second 401 propagates instead of looping.
                httpClient.httpClient.get {
                    url("${serverConfig.baseCheckInUrl}/users")
                }.body<UserGetResponse>()
            } else {
                // A failed refresh rethrows the original 401 error, not the sign-in result.
                throw e
            }
        }

        // A missing user raises a plain Exception, not a ServiceException.
        return response.user ?: throw Exception("User not found")
    }

/**
 * Looks up the current user. The user list is requested, a 401 is retried once after
 * signing in with the refresh token, and any failure yields null.
 */
    suspend fun getOrNull(): User? {
        return try {
            val response = try {
                fetchUsers()
            } catch (e: ServiceException.Http) {
                HttpWrapper.logger.w(e)

                // Only a 401 triggers a refresh; any other status code goes straight to null.
                if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                    val response = httpClient.authManager.signInWithRefreshToken()
                    if (response is SignInResponse.Success) {
                        // Only one retry. If this second fetch fails too, its exception reaches
                        // the outer catch and the method returns null.
                        fetchUsers()
                    } else {
                        // The original 401 is rethrown rather than the sign-in result, so the
                        // outer catch logs the HTTP failure.
                        throw e
                    }
                } else {
                    throw e
                }
            }

            response.user
        } catch (e: Exception) {
            // Every failure, including refresh errors, ends here as null.
            logger.d(e)
            null
        }
    }

    private suspend fun fetchUsers(): UserGetResponse {
        return httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/users")
        }.body()
    }

    suspend fun update(user: User): User {
        // Function to send the request
        suspend fun send(): UserUpdateResponse {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/users/update")
                contentType(ContentType.Application.Json)
                // The retry sends this same user as the JSON body.
                setBody(user)
            }
            return response.body()
        }

        val response = try {
            send()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh-token sign-in and one retry. If the retried send
            // fails, that error is not caught and goes to the caller.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse =
                    httpClient.authManager.signInWithRefreshToken()
                // If sign-in does not succeed, the original 401 exception is rethrown, not the
                // sign-in result.
                if (signInResponse is SignInResponse.Success)
                    send()
                else throw e
            } else throw e
        }

        return response.user
    }

// updateLastSeen posts the user's last-seen update, and on a 401 signs in again
// with the refresh token and retries.
    suspend fun updateLastSeen(user: User): User {
        val response: UserUpdateResponse = try {
            postLastSeen(user).body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh; every other HTTP status is rethrown unchanged.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse: SignInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse !is SignInResponse.Success) {
                    // A failed refresh rethrows the original 401, so callers see the HTTP failure
                    // rather than the sign-in result.
                    throw e
                }
                // This retry sits outside the try, so a second failure propagates to the caller
                // and each call refreshes the token at most once.
                postLastSeen(user).body()
            } else {
                throw e
            }
        }
        return response.user
    }

    private suspend fun postLastSeen(user: User): HttpResponse {
        // The path is appended directly, so baseCheckInUrl should not end with a slash.
        return httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/users/updateLastSeen") {
            contentType(ContentType.Application.Json)
            setBody(user)
        }
    }

    // Requests the email verification endpoint. On an unauthorized response it signs in again with
    // the refresh token and retries the request once.
    suspend fun triggerEmailVerification(language: String): UserTriggerVerifyEmailResponse = try {
        httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/users/email/verify/${language}")
        }.body<UserTriggerVerifyEmailResponse>()

    } catch (apiEx: ServiceException.Http) {
        HttpWrapper.logger.w(apiEx)
        // Every status other than 401 rethrows the original exception unchanged.
        if(apiEx.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            // If the refresh sign-in fails, the caller gets the original 401 exception, not the
            // sign-in result.
            if (signInResponse is SignInResponse.Success) {
                // Any failure of this retry is thrown from inside the catch block, so it reaches
                // the caller uncaught and triggers no further refresh.
                httpClient.httpClient.get {
                    url("${serverConfig.baseCheckInUrl}/users/email/verify/${language}")
                }.body<UserTriggerVerifyEmailResponse>()
            } else throw apiEx
        } else throw apiEx
    }

    /**
     * Requests the phone verification, which is retried once after a
     * refresh-token sign-in when the server answers 401.
     */
    suspend fun triggerPhoneVerification(): UserTriggerVerifyPhoneResponse {
        // Only ServiceException.Http is caught; any other failure propagates unchanged.
        return try {
            httpClient
                .httpClient
                .request("${serverConfig.baseCheckInUrl}/users/phone/verify") {
                    method = HttpMethod.Get
                }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val result = httpClient.authManager.signInWithRefreshToken()
                if (result is SignInResponse.Success) {
                    // The retry sits outside the try, so a second failure, even another 401,
                    // reaches the caller without a further refresh.
                    httpClient.httpClient.request("${serverConfig.baseCheckInUrl}/users/phone/verify") {
                        method = HttpMethod.Get
                    }.body()
                } else {
                    // A failed refresh rethrows the original 401 exception, not a sign-in error.
                    throw e
                }
            } else {
                // Non-401 HTTP errors are rethrown without a retry.
                throw e
            }
        }
    }

    // Posts the code to the server and retries once after a refresh-token sign-in
    // when the server answers 401.
    suspend fun phoneVerification(code: String): UserVerifyResponse {
        // A local function so the retry builds a fresh builder and statement instead of reusing
        // the first attempt's.
        fun prepareHttpStatement() = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("${serverConfig.baseCheckInUrl}/users/phone/verify")
                contentType(ContentType.Application.Json)
                setBody(UserVerifyPhoneRequest(verificationCode = code))
                method = HttpMethod.Post
            },
            client = httpClient.httpClient,
        )

        // Only ServiceException.Http is handled; any other exception propagates unchanged.
        try {
            return prepareHttpStatement().execute().body<UserVerifyResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.warn(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.debug("Received 401, trying to sign in with refresh token")
                val authManager = httpClient.authManager
                val signInResponse = authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // Only one retry: a failure here is outside this handler, so a second 401
                    // propagates without another sign-in.
                    return prepareHttpStatement().execute().body<UserVerifyResponse>()
                } else {
                    // If the refresh sign-in fails, the caller gets the original 401 exception,
                    // not the sign-in result.
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // Posts the feedback to the server and, on a 401 response, signs in again with
    // the refresh token and retries the request once.
    suspend fun createUserFeedback(storeId: Int, content: String): UserFeedbackResponse {
        // Only ServiceException.Http is handled. Other exceptions pass straight through.
        try {
            val response: UserFeedbackResponse = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/users/feedback")
                contentType(ContentType.Application.Json)
                setBody(UserFeedbackRequest(storeId, content))
            }.body()
            return response
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh. Every other HTTP status propagates unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val refreshSignInResponse = httpClient.authManager.signInWithRefreshToken()
            if (refreshSignInResponse is SignInResponse.Success) {
                // This retry runs inside the catch block, so a second 401 or any other failure
                // here reaches the caller rather than triggering another refresh.
                val response: UserFeedbackResponse = httpClient.httpClient.post {
                    url(serverConfig.baseCheckInUrl + "/users/feedback")
                    contentType(ContentType.Application.Json)
                    setBody(UserFeedbackRequest(storeId, content))
                }.body()
                return response
            } else {
                // A failed refresh rethrows the original 401, so callers see the request's error,
                // not the sign-in result.
                throw e
            }
        }
    }

    // Finds the user matching a verification code and phone number; HttpWrapper handles the 401 refresh and retry.
    suspend fun userByCodeAndPhone(
        verificationCode: String,
        countryCode: String,
        phoneNumber: String
    ): UserGetResponse {
        return httpClient.post<UserGetResponse> {
            // The path is appended after a slash, so baseCheckInUrl must not end with one, or the
            // URL gets a double slash.
            url("${serverConfig.baseCheckInUrl}/users/phone/find/code")
            // The JSON content type makes content negotiation serialize the request object as
            // JSON; without it the body has no matching serializer.
            contentType(ContentType.Application.Json)
            // Values are sent unchanged, with the country code kept apart from the phone number.
            setBody(
                    UserByCodeAndPhoneRequest(
                            code = verificationCode,
                            countryCode = countryCode,
                            phoneNumber = phoneNumber,
                    )
            )
        }
    }

    // Posts the verification code with the phone details and returns the parsed response;
    // on a 401 the wrapper signs in again with the refresh token and repeats the request.
    suspend fun verifyPhoneByCode(
        verificationCode: String,
        countryCode: String,
        phoneNumber: String
    ): VerifyPhoneByCodeResponse = httpClient.post {
        // The path starts with a slash, so baseCheckInUrl should not end with one.
        url(serverConfig.baseCheckInUrl + "/users/phone/verify/code")
        // The JSON content type lets setBody serialize the request object as JSON.
        contentType(ContentType.Application.Json)
        // All three arguments are Strings and passed by position, so swapping countryCode and
        // phoneNumber would still compile; keep their order matching the request constructor.
        setBody(
            UserByCodeAndPhoneRequest(
                verificationCode,
                countryCode,
                phoneNumber
            )
        )
    }

/**
 * Sends password resets to the check-in server, refreshing the session and retrying once when the
 * server answers 401.
 */
    /**
     * Resets the user's password.
     *
     * @param email user's email.
     * @param password new password.
     * @param verificationCode verification code.
     * @param phoneNumber phone number.
     * @return UserResetPasswordResponse.
     */
    public suspend fun resetUserPassword(
        email: String,
        password: String,
        verificationCode: String,
        phoneNumber: String,
    ): UserResetPasswordResponse {
        // Only ServiceException.Http is handled; any other exception from building, sending or
        // decoding goes straight to the caller.
        try {
            // Build an Http POST request.
            val requestBuilder = HttpRequestBuilder().apply {
                url("${serverConfig.baseCheckInUrl}/users/update/password")
                contentType(ContentType.Application.Json)
                setBody(
                    UserResetPasswordRequest(
                        email,
                        password,
                        verificationCode,
                        phoneNumber
                    )
                )
                method = HttpMethod.Post
            }
            val httpStatement: HttpStatement = HttpStatement(requestBuilder, httpClient.httpClient)
            val response = httpStatement.execute()
            return response.body<UserResetPasswordResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh and retry; every other HTTP status is rethrown
            // unchanged.
            return if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse !is SignInResponse.Success) {
                    // The refresh failed, so the original exception is rethrown.
                    throw e
                }

                // The request is rebuilt from the same arguments, so the retry sends the same URL
                // and body as the first attempt.
                val requestBuilder = HttpRequestBuilder().apply {
                    url("${serverConfig.baseCheckInUrl}/users/update/password")
                    contentType(ContentType.Application.Json)
                    setBody(
                        UserResetPasswordRequest(
                            email,
                            password,
                            verificationCode,
                            phoneNumber
                        )
                    )
                    method = HttpMethod.Post
                }

                val httpStatement = HttpStatement(
                    requestBuilder,
                    httpClient.httpClient
                )

                // The retry is outside the try, so a second failure, including another 401,
                // reaches the caller. This limits each call to one refresh.
                val response = httpStatement.execute()
                response.body<UserResetPasswordResponse>()
            } else {
                throw e
            }
        }
    }

    /**
     * Method used to trigger the sending of the password phone code (for users who want to reset their password through their phone number).
     *
     * @exception ServiceException.Http in case of an error returned from the Check In backend.
     */
    suspend fun triggerPasswordPhoneCode(countryCode: String, phoneNumber: String): UserTriggerPasswordPhoneResponse {
        // Only ServiceException.Http is caught here; every other exception reaches the caller
        // directly.
        try {
            return httpClient.httpClient.preparePost {
                url("${serverConfig.baseCheckInUrl}/users/phone/password/verify")
                contentType(ContentType.Application.Json)
                setBody(
                    UserTriggerPasswordPhoneRequest(
                        countryCode = countryCode,
                        phoneNumber = phoneNumber,
                    )
                )
            }.execute().body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a session refresh; any other HTTP status is logged and rethrown
            // unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            // On 401, refresh the session and retry the request once
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            return when (signInResponse) {
                // When the refresh does not succeed, the caller receives the original 401
                // exception, not the sign-in result.
                !is SignInResponse.Success -> throw e
                else -> {
                    // This second request sits inside the catch block, so any failure it raises,
                    // including another 401, propagates to the caller without a further refresh.
                    httpClient.httpClient.preparePost {
                        url("${serverConfig.baseCheckInUrl}/users/phone/password/verify")
                        contentType(ContentType.Application.Json)
                        setBody(
                            UserTriggerPasswordPhoneRequest(
                                countryCode = countryCode,
                                phoneNumber = phoneNumber,
                            )
                        )
                    }.execute().body()
                }
            }
        }
    }

    // Asks the server to send the welcome email in the given language; on a 401 the
    // wrapper signs in again with the refresh token and repeats the request once.
    suspend fun triggerEmailWelcome(language: String) {
        // Typed as Unit, so the caller gets no response body back.
        httpClient.get<Unit> {
            // The language becomes the last path segment; "de" gives
            // {baseCheckInUrl}/users/email/welcome/de.
            url("${serverConfig.baseCheckInUrl}/users/email/welcome/$language")
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * When user changes the phone number. Need to verify the new phone number.
     * System will send a verification code to the new phone number.
     */
    suspend fun triggerPhoneVerification(countryCode: String, phoneNumber: String): UserTriggerPasswordPhoneResponse {
        // The wrapper retries once after a refresh-token sign-in when the server answers 401.
        return httpClient.post {
            // The path is appended to baseCheckInUrl as is, so the base must not end with a slash
            // or the request gets a double slash.
            url(serverConfig.baseCheckInUrl + "/users/phone-update/verify")
            // JSON content type is needed for the request object to be serialized as JSON.
            contentType(ContentType.Application.Json)
            setBody(UserTriggerPasswordPhoneRequest(countryCode, phoneNumber))
        }
    }

/**
 * Holds the phone number registration check: it posts the number to the server and,
 * when the server answers 401, signs in again with the refresh token and retries.
 */
    suspend fun userPhoneNumberRegistered(countryCode: String, phoneNumber: String): Boolean {
        // Kept as a local function so the retry sends a freshly built request with the same URL,
        // JSON body and arguments.
        suspend fun postRequest() = httpClient.httpClient.post {
            url("${serverConfig.baseCheckInUrl}/users/phoneNumber/registered")
            contentType(ContentType.Application.Json)
            setBody(UserPhoneNumberRequest(countryCode, phoneNumber))
        }

        return try {
            postRequest().body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // When refresh sign-in fails, the original 401 exception is rethrown.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Only one retry is made, and it sits outside the try, so a second failure
                    // propagates to the caller.
                    postRequest().body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

// UserService includes the phone number existence check. It posts the
// country code and number, and when the server answers 401 it signs in again with the
// refresh token and retries the request once.
  suspend fun phoneNumberExists(
      countryCode: String,
      phoneNumber: String
  ): UserPhoneNumberExistsResponse {
    val url = serverConfig.baseCheckInUrl + "/users/phone/exists"
    // Only ServiceException.Http is handled here. Other exceptions pass straight to the caller.
    try {
      val response =
          httpClient.httpClient.post {
            url(url)
            contentType(ContentType.Application.Json)
            setBody(UserPhoneNumberRequest(countryCode, phoneNumber))
          }
      return response.body()
    } catch (e: ServiceException.Http) {
      HttpWrapper.logger.w(e)
      // Only 401 triggers a refresh. Every other HTTP status is rethrown unchanged after logging.
      if (e.statusCode == HttpStatusCode.Unauthorized.value) {
        HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
        val response = httpClient.authManager.signInWithRefreshToken()
        if (response is SignInResponse.Success) {
          // This second attempt sits outside the try, so any failure here, including another 401,
          // reaches the caller without a further refresh.
          val response =
              httpClient.httpClient.post {
                url(url)
                contentType(ContentType.Application.Json)
                setBody(UserPhoneNumberRequest(countryCode, phoneNumber))
              }
          return response.body()
        } else {
          // When the refresh does not succeed, the original 401 exception is rethrown, not the
          // sign-in result.
          throw e
        }
      } else {
        throw e
      }
    }
  }

        // Posts a CPR sign-blocked request; the wrapper retries once after a
        // refresh-token sign-in when the server answers 401.
        suspend fun cprUserBlocked(
            userName: String,
            email: String,
        ) = httpClient.post<Unit> {
            // Plain string join: baseCheckInUrl should not end with a slash.
            url("${serverConfig.baseCheckInUrl}/users/cpr/sign-blocked")
            // The JSON content type tells Ktor's serialization which converter encodes the request
            // body.
            contentType(ContentType.Application.Json)
            setBody(CprBlockedSignIn(userName, email))
        }

    // Posts the store team member lookup and retries once after a refresh-token
    // sign-in when the server answers 401.
    suspend fun getStoreTeamMembers(
        storeId: Int,
        organizationId: Int
    ): List<User> {
        return try {

            val getStoreTeamMembersResponse: HttpResponse = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/users/get/team-members")
                contentType(ContentType.Application.Json)
                setBody(GetStoreTeamMembers(storeId, organizationId))
            }

            getStoreTeamMembersResponse.body<List<User>>()

        } catch (e: ServiceException.Http) {

            // Every caught HTTP error is logged here, before the status check, including the ones
            // rethrown below.
            HttpWrapper.logger.w(e)

            // Only a 401 leads to a refresh-token sign-in. Any other status goes back to the
            // caller unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            if (signInResponse is SignInResponse.Success) {

                // This retry is outside the try, so a second 401 or any other failure goes
                // straight to the caller and sign-in is tried only once. Its URL and body must
                // match the first request.
                val getStoreTeamMembersResponse: HttpResponse = httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/users/get/team-members")
                    contentType(ContentType.Application.Json)
                    setBody(GetStoreTeamMembers(storeId, organizationId))
                }

                getStoreTeamMembersResponse.body<List<User>>()

            } else {
                // A failed refresh rethrows the original 401, not a sign-in error.
                throw e
            }

        }
    }

    // Sends a store invite; on a 401 it signs in with the refresh token and retries once.
    suspend fun sendInviteToStore(storeId: Int, email: String, permissions: List<CheckinFeatureTypes>, language: String) {
        try {
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/users/send/invite/" + language)
                contentType(ContentType.Application.Json)
                setBody(SendInviteRequest(email, storeId, permissions))
            }.body<Unit>()

        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // Only a 401 is recoverable; every other HTTP status is rethrown unchanged.
            if (HttpStatusCode.Unauthorized.value != e.statusCode) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            // The original 401 is rethrown unless the refresh sign-in returns success, so the
            // caller sees the server's error rather than the sign-in result.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                throw e
            }

            // This retry is outside the try, so any failure here goes straight to the caller and
            // no second refresh or retry happens.
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/users/send/invite/" + language)
                contentType(ContentType.Application.Json)
                setBody(SendInviteRequest(email, storeId, permissions))
            }.body<Unit>()
        }
    }

    enum class AuthProvider {
        GOOGLE,
        MICROSOFT,
    }

    // On a 401 the wrapper signs in again with the refresh token and retries the request once.
    suspend fun verifyInvite(language: String): VerifyInviteResponse {
        return httpClient.get {
            // The language value becomes the last path segment after verify-invitation, so each
            // language is requested from its own URL under baseCheckInUrl.
            url("${serverConfig.baseCheckInUrl}/users/verify-invitation/$language")
            contentType(ContentType.Application.Json)
        }
    }

    // Verifies a store user invitation; on a 401 it signs in again with the refresh token
    // and repeats the request once.
    suspend fun verifyUserInvite(storeId: Int, email: String): VerifyUserInviteResponse {
        return try {
            val response = httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/users/verify-user-invitation") {
                contentType(ContentType.Application.Json)
                setBody(VerifyUserInviteRequest(email, storeId))
            }
            // body() decodes into VerifyUserInviteResponse, inferred from the return type.
            response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(ex = e)
            // Only a 401 triggers a refresh; other HTTP statuses are rethrown unchanged after
            // logging.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                // Any sign-in result other than Success rethrows the original 401, not a sign-in
                // error.
                when (signInResponse) {
                    is SignInResponse.Success -> {
                        // The retry sits outside the try, so a second failure, even another 401,
                        // reaches the caller instead of refreshing again.
                        val response = httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/users/verify-user-invitation") {
                            contentType(ContentType.Application.Json)
                            setBody(VerifyUserInviteRequest(email, storeId))
                        }
                        response.body()
                    }
                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }
}
