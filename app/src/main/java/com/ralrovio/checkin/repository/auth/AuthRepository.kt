/*
 * Wraps the client's auth manager and its auth and user services, turning their raw responses into
 * app-level result types for sign-in, sign-up, phone verification and token requests. Almost every
 * call runs its body inside withRepositoryContext from BaseRepository; clientVersionUpdated and
 * signOut are the exceptions. The four sign-in methods share one mapping from SignInResponse to
 * AuthResult, keyed on the server's error message string. triggerPhoneAuth reports how long a code
 * stays valid, and phoneAuth checks a code for a country code and number and yields a custom
 * token. The sign-up, phone and token calls catch ServiceException and return an error result with
 * a localized message, while the sign-in methods let exceptions reach the caller.
 */
package com.ralrovio.checkin.repository.auth

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.AuthState
import com.ralrovio.checkin.client.service.SignInResponse
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.auth.AuthVerifyResponse
import com.ralrovio.checkin.server.model.user.PhoneAuthResult
import com.ralrovio.checkin.server.model.user.SignUpResult
import com.ralrovio.checkin.server.model.user.UserPhoneNumberAuthResponse
import com.ralrovio.checkin.server.model.user.UserSignUpRequest
import com.ralrovio.checkin.server.model.user.UserSignUpResponse
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyPhoneResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy

/**
 * apiClient is the only dependency, and all network and auth-state work goes through it.
 */
class AuthRepository(private val apiClient: CheckInServiceClient) : BaseRepository() {

    companion object {
        /**
         * These strings are compared with SignInResponse.Error data.message; the first three all
         * become BadEmailOrPassword, so callers cannot tell whether the email or the password was
         * wrong.
         */
        private const val ERROR_INVALID_EMAIL = "INVALID_EMAIL"
        private const val ERROR_EMAIL_NOT_FOUND = "EMAIL_NOT_FOUND"
        private const val ERROR_INVALID_PASSWORD = "INVALID_PASSWORD"
        private const val ERROR_USER_DISABLED = "USER_DISABLED"

        /**
         * simpleName is non-null here because AuthRepository is a named class, so the !! cannot
         * throw.
         */
        private val logger = Logger(AuthRepository::class.simpleName!!)

    }
    /**
     * A getter, so authManager.authStateFlow is looked up again on every read rather than stored
     * once.
     */
    val authStateFlow: StateFlow<AuthState> get() = apiClient.authManager.authStateFlow

    // Emits only when the kind of auth state changes, not on every new instance
    val authStateChangedFlow: Flow<AuthState> = authStateFlow.distinctUntilChangedBy { it::class }

    /**
     * A null email becomes an empty string, and a null or unlisted error message becomes Unknown
     * with a warning. For example, the message "EMAIL_NOT_FOUND" maps to BadEmailOrPassword, while
     * "USER_DISABLED" maps to UserDisabled.
     */
    suspend fun signIn(email: String, password: String): AuthResult = withRepositoryContext {
        // There is no try here, so any exception thrown by authManager.signIn propagates to the
        // caller.
        when (val res = apiClient.authManager.signIn(email, password)) {
            is SignInResponse.Success -> AuthResult.Success(
                email = res.email ?: "",
                refreshToken = res.refreshToken,
                expiresIn = res.expiresInSecondsString,
                idToken = res.idToken
            )

            is SignInResponse.Error -> when (val message = res.data?.message) {
                ERROR_INVALID_EMAIL, ERROR_EMAIL_NOT_FOUND, ERROR_INVALID_PASSWORD -> AuthResult.Error.BadEmailOrPassword
                ERROR_USER_DISABLED -> AuthResult.Error.UserDisabled
                else -> {
                    logger.w { "Unexpected error message: $message" }
                    AuthResult.Error.Unknown
                }
            }
        }
    }

    /**
     * The mapping is copied in all four sign-in methods, so a change to error handling has to be
     * made in each of them.
     */
    suspend fun signInWithCustomToken(customToken: String): AuthResult = withRepositoryContext {
        when (val res = apiClient.authManager.signInWithCustomToken(customToken)) {
            is SignInResponse.Success -> AuthResult.Success(
                email = res.email ?: "",
                refreshToken = res.refreshToken,
                expiresIn = res.expiresInSecondsString,
                idToken = res.idToken
            )

            is SignInResponse.Error -> when (val message = res.data?.message) {
                ERROR_INVALID_EMAIL, ERROR_EMAIL_NOT_FOUND, ERROR_INVALID_PASSWORD -> AuthResult.Error.BadEmailOrPassword
                ERROR_USER_DISABLED -> AuthResult.Error.UserDisabled
                else -> {
                    logger.w { "Unexpected error message: $message" }
                    AuthResult.Error.Unknown
                }
            }
        }
    }

    /**
     * This uses the same Success and error mapping as signIn but goes through
     * authManager.verifyCustomToken.
     */
    suspend fun verifyCustomToken(customToken: String): AuthResult = withRepositoryContext {
        when (val res = apiClient.authManager.verifyCustomToken(customToken)) {
            is SignInResponse.Success -> AuthResult.Success(
                email = res.email ?: "",
                refreshToken = res.refreshToken,
                expiresIn = res.expiresInSecondsString,
                idToken = res.idToken
            )

            is SignInResponse.Error -> when (val message = res.data?.message) {
                ERROR_INVALID_EMAIL, ERROR_EMAIL_NOT_FOUND, ERROR_INVALID_PASSWORD -> AuthResult.Error.BadEmailOrPassword
                ERROR_USER_DISABLED -> AuthResult.Error.UserDisabled
                else -> {
                    logger.w { "Unexpected error message: $message" }
                    AuthResult.Error.Unknown
                }
            }
        }
    }

    /**
     * Takes no arguments and depends on whatever refresh token the auth manager already holds.
     */
    suspend fun signInWithRefreshToken(): AuthResult = withRepositoryContext {
        when (val res = apiClient.authManager.signInWithRefreshToken()) {
            is SignInResponse.Success -> AuthResult.Success(
                email = res.email ?: "",
                refreshToken = res.refreshToken,
                expiresIn = res.expiresInSecondsString,
                idToken = res.idToken
            )

            is SignInResponse.Error -> when (val message = res.data?.message) {
                ERROR_INVALID_EMAIL, ERROR_EMAIL_NOT_FOUND, ERROR_INVALID_PASSWORD -> AuthResult.Error.BadEmailOrPassword
                ERROR_USER_DISABLED -> AuthResult.Error.UserDisabled
                else -> {
                    logger.w { "Unexpected error message: $message" }
                    AuthResult.Error.Unknown
                }
            }
        }
    }

    /**
     * Only EmailExists is told apart. Every other error subtype, and any ServiceException,
     * collapses to Unknown.
     */
    suspend fun signUp(user: UserSignUpRequest): SignUpResult = withRepositoryContext {
        try {
            when (val response = apiClient.user.signUp(user)) {
                is UserSignUpResponse.Success -> SignUpResult.Success(response.authToken)

                is UserSignUpResponse.Error -> when (response) {
                    is UserSignUpResponse.Error.EmailExists -> SignUpResult.Error.EmailExists
                    else -> {
                        logger.w { "Unexpected error message: ${response.data?.message}" }
                        SignUpResult.Error.Unknown
                    }
                }
            }
        } catch (ce: ServiceException) {
            logger.w(ce) { "Unexpected error message" }
            SignUpResult.Error.Unknown
        }
    }

    suspend fun triggerPhoneAuth(
        countryCode: String,
        phoneNumber: String
    ): UserTriggerVerifyPhoneResult = withRepositoryContext {
        try {
            val response = apiClient.auth.triggerPhoneAuthentication(
                countryCode,
                phoneNumber
            )
            // Server error kinds become localized message text at this point, so callers read the
            // message instead of branching on the error type.
            when (val result = response.userPhoneNumberAuthResponse) {
                is UserPhoneNumberAuthResponse.Success -> UserTriggerVerifyPhoneResult.Success(result.codeExpiresInMillis)

                is UserPhoneNumberAuthResponse.Error.PhoneNotFound -> UserTriggerVerifyPhoneResult.Error(
                    ResponseErrorData(message = MR.strings.auth_repository_phone_number_not_found.localized())
                )

                is UserPhoneNumberAuthResponse.Error.PhoneNotVerified -> UserTriggerVerifyPhoneResult.Error(
                    ResponseErrorData(message = MR.strings.auth_repository_phone_number_not_verified.localized())
                )
            }
        } catch (ce: ServiceException) {
            logger.w(ce) { "Unexpected error message" }
            // A transport or service failure gives the same generic message as an unexpected
            // server reply.
            UserTriggerVerifyPhoneResult.Error(
                ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    suspend fun phoneAuth(countryCode: String, phoneNumber: String, code: String): PhoneAuthResult = withRepositoryContext {
        try {
            when (val response = apiClient.auth.phoneAuthentication(countryCode, phoneNumber, code)) {
                is AuthVerifyResponse.Success -> PhoneAuthResult.Success(response.customToken)

                is AuthVerifyResponse.Error.CodeNotFound -> PhoneAuthResult.Error(
                    ResponseErrorData(message = MR.strings.notifications_invalid_code.localized())
                )

                is AuthVerifyResponse.Error.Unknown -> PhoneAuthResult.Error(
                    ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
                )

                // Matched without is, so UserNotFound is an object. Unlike CodeNotFound and
                // Unknown it is logged, yet the user still sees the generic error.
                AuthVerifyResponse.Error.UserNotFound -> {
                    logger.w { "Unexpected error message: UserNotFound" }
                    PhoneAuthResult.Error(
                        ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
                    )
                }
            }
        } catch (ce: ServiceException) {
            logger.w(ce) { "Unexpected error message" }
            PhoneAuthResult.Error(
                ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * The raw value from apiClient.auth.createToken() is wrapped as Success without being checked.
     */
    suspend fun createToken(): PhoneAuthResult = withRepositoryContext {
        try {
            val response = apiClient.auth.createToken()
            PhoneAuthResult.Success(response)
        } catch (ce: ServiceException) {
            logger.w(ce) { "Unexpected error message" }
            PhoneAuthResult.Error(
                ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * This makes the same apiClient.auth.createToken() call as createToken, so both methods return
     * the same kind of result.
     */
    suspend fun createAdminToken(): PhoneAuthResult = withRepositoryContext {
        try {
            val response = apiClient.auth.createToken()
            PhoneAuthResult.Success(response)
        } catch (ce: ServiceException) {
            logger.w(ce) { "Unexpected error message" }
            PhoneAuthResult.Error(
                ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }

    /**
     * Returns null on ServiceException, which is the caller's only failure signal. Only the
     * cause's message is logged, not the exception itself.
     */
    suspend fun requestCustomToken(storeId: Int): String? = withRepositoryContext {
        try {
            val response = apiClient.auth.requestCustomToken(storeId)

            response.customToken
        } catch (ce: ServiceException) {
            logger.w { "Unexpected error message: ${ce.cause?.message}" }
            null
        }
    }

    /**
     * Runs outside withRepositoryContext and has no catch, so failures propagate to the caller.
     */
    suspend fun clientVersionUpdated() = apiClient.auth.clientVersionUpdated()

    /**
     * Delegates straight to the auth manager without the repository context; any resulting auth
     * state change reaches observers through authStateFlow.
     */
    suspend fun signOut() {
        apiClient.authManager.signOut()
    }
}
