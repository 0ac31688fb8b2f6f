// Stand-in for the program's backend: the identity service (password, custom-token and refresh sign-in) and /auth routes.
package com.adcentral.server

import com.ralrovio.checkin.server.model.auth.AuthVerifyResponse
import com.ralrovio.checkin.server.model.user.PhoneNumberAuthRequest
import com.ralrovio.checkin.server.model.user.TriggerPhoneNumberAuthRequest
import com.ralrovio.checkin.server.model.user.UserPhoneNumberAuthItemResponse
import com.ralrovio.checkin.server.model.user.UserPhoneNumberAuthResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
private class PasswordSignIn(val email: String = "", val password: String = "")

@Serializable
private class CustomTokenSignIn(val token: String = "")

@Serializable
private class RefreshSignIn(@SerialName("refresh_token") val refreshToken: String = "")

@Serializable
private class SignInAnswer(val idToken: String, val refreshToken: String, val expiresIn: String, val email: String, val localId: String)

@Serializable
private class RefreshAnswer(
    @SerialName("id_token") val idToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_in") val expiresIn: String,
    @SerialName("user_id") val userId: String,
    @SerialName("token_type") val tokenType: String = "Bearer",
)

@Serializable
private class StoreTokenRequest(val storeId: Int? = null)

@Serializable
private class StoreTokenAnswer(val customToken: String)

/** Identity failures answer 400 with `{"error":{"message":"EMAIL_NOT_FOUND",…}}`, as the program reads them. */
private suspend fun ApplicationCall.identityError(message: String) =
    respondText(errorJson(HttpStatusCode.BadRequest, message, "INVALID_ARGUMENT"), ContentType.Application.Json, HttpStatusCode.BadRequest)

/**
 * The same answer serves password and custom-token sign-in and never carries the registered flag,
 * unlike the Firebase signInWithPassword response, which includes it.
 */
private suspend fun ApplicationCall.signedIn(tokens: Tokens) =
    answer(SignInAnswer(tokens.idToken, tokens.refreshToken, tokens.expiresIn.toString(), tokens.user.email, tokens.user.id))

fun Route.identityRoutes(backend: Backend) {
    post("/v1/accounts:signInWithPassword") {
        val request = call.body<PasswordSignIn>()
        val user = backend.locked { userByEmail(request.email) }
        when {
            '@' !in request.email -> call.identityError("INVALID_EMAIL")
            user == null -> call.identityError("EMAIL_NOT_FOUND")
            backend.locked { passwords[user.id] } != request.password -> call.identityError("INVALID_PASSWORD")
            else -> call.signedIn(backend.signIn(Grant(user.id, null)))
        }
    }

    suspend fun ApplicationCall.customTokenSignIn() {
        val grant = backend.redeemCustomToken(body<CustomTokenSignIn>().token)
        if (grant == null) identityError("INVALID_CUSTOM_TOKEN") else signedIn(backend.signIn(grant))
    }
    post("/v1/accounts:signInWithCustomToken") { call.customTokenSignIn() }
    post("/identitytoolkit/v3/relyingparty/verifyCustomToken") { call.customTokenSignIn() }

    /**
     * Only refresh_token is read, so grant_type is never checked, unlike the Firebase token
     * endpoint, which refuses any grant type but refresh_token; the answer also lacks the
     * project_id field the real endpoint returns.
     */
    post("/v1/token") {
        val tokens = backend.refresh(call.body<RefreshSignIn>().refreshToken)
        if (tokens == null) {
            call.identityError("INVALID_REFRESH_TOKEN")
        } else {
            call.answer(RefreshAnswer(tokens.idToken, tokens.refreshToken, tokens.expiresIn.toString(), tokens.user.id))
        }
    }
}

fun Route.authRoutes(backend: Backend) {
    // A custom token for the caller with the store scope of the current session, as plain text.
    get("/auth/createToken") {
        val session = call.session(backend)
        call.respondText(backend.mintCustomToken(Grant(session.userId, session.storeId)), ContentType.Text.Plain)
    }

    // A custom token scoped to a store the caller may work in (assigned and active).
    post("/auth/createToken") {
        val session = call.session(backend)
        val storeId = call.body<StoreTokenRequest>().storeId
        if (storeId != null) {
            val store = backend.locked { storeOf(session.userId, storeId).store }
            if (!store.active) refuse(HttpStatusCode.Forbidden, "store $storeId is not active")
        }
        call.answer(StoreTokenAnswer(backend.mintCustomToken(Grant(session.userId, storeId))))
    }

    post("/auth/triggerPhone") {
        val request = call.body<TriggerPhoneNumberAuthRequest>()
        val answer: UserPhoneNumberAuthResponse = backend.locked {
            val user = userByPhone(request.phoneCountryCode, request.phoneNumber, verifiedOnly = false)
            when {
                user == null -> UserPhoneNumberAuthResponse.Error.PhoneNotFound
                !user.isPhoneVerified -> UserPhoneNumberAuthResponse.Error.PhoneNotVerified
                else -> UserPhoneNumberAuthResponse.Success(sendSms(request.phoneCountryCode, request.phoneNumber, "sign-in"))
            }
        }
        call.answer(UserPhoneNumberAuthItemResponse(answer))
    }

    post("/auth/phone") {
        val request = call.body<PhoneNumberAuthRequest>()
        val answer: AuthVerifyResponse = backend.locked {
            val user = userByPhone(request.phoneCountryCode, request.phoneNumber)
            when {
                user == null -> AuthVerifyResponse.Error.UserNotFound
                !checkSms(request.phoneCountryCode, request.phoneNumber, request.verificationCode, "sign-in", consume = true) ->
                    AuthVerifyResponse.Error.CodeNotFound
                else -> AuthVerifyResponse.Success(mintCustomToken(Grant(user.id, null)))
            }
        }
        call.answer(answer)
    }
}
