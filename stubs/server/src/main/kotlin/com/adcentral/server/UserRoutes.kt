// Stand-in for the program's backend: the /users routes (sign-up, e-mail and phone verification, password reset, invites).
package com.adcentral.server

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.User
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
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post

fun Route.userRoutes(backend: Backend) {
    post("/users/signUp") {
        val request = call.body<UserSignUpRequest>()
        val answer: UserSignUpResponse = backend.locked {
            when {
                '@' !in request.email || request.password.length < 6 -> UserSignUpResponse.Error.Unknown
                userByEmail(request.email) != null -> UserSignUpResponse.Error.EmailExists
                else -> {
                    val user = User(id = newToken("").take(28), email = request.email.trim(), firstName = request.firstName, lastName = request.lastName)
                    users[user.id] = user
                    passwords[user.id] = request.password
                    UserSignUpResponse.Success(mintCustomToken(Grant(user.id, null)))
                }
            }
        }
        call.answer(answer)
    }

    get("/users") {
        val session = call.session(backend)
        call.answer(UserGetResponse(backend.locked { user(session.userId) }))
    }
    for (path in listOf("/users/update", "/users/updateLastSeen")) post(path) {
        val session = call.session(backend)
        val edited = call.body<User>()
        call.answer(UserUpdateResponse(backend.locked { updateUser(session.userId, edited) }))
    }

    // E-mail verification: a mail with a link; opening the link confirms the address.
    get("/users/email/verify/{language}") {
        val session = call.session(backend)
        val link = "${call.baseUrl}/users/email/confirm/${backend.newToken("")}"
        backend.locked {
            val user = user(session.userId)
            emailLinks[link.substringAfterLast('/')] = user.id
            mail(user.email, "Confirm your e-mail address", "Open the link to confirm your e-mail address.", link)
        }
        call.answer(UserTriggerVerifyEmailResponse(Backend.CODE_MILLIS))
    }
    get("/users/email/confirm/{code}") {
        val confirmed = backend.locked {
            emailLinks.remove(call.parameters["code"])?.let { saveUser(user(it).copy(isEmailVerified = true)) }
        }
        call.respondText(if (confirmed != null) "E-mail address confirmed." else "This link is not valid.", ContentType.Text.Plain,
            if (confirmed != null) HttpStatusCode.OK else HttpStatusCode.NotFound)
    }
    get("/users/email/welcome/{language}") {
        val session = call.session(backend)
        backend.locked { user(session.userId).let { mail(it.email, "Welcome", "Welcome, ${it.firstName}! Your store is set up.") } }
        call.done()
    }

    // Phone verification of the number on the user's record.
    get("/users/phone/verify") {
        val session = call.session(backend)
        val millis = backend.locked {
            val user = user(session.userId)
            if (Backend.digits(user.phoneNumber).isEmpty()) refuse(HttpStatusCode.BadRequest, "no phone number on record")
            sendSms(user.phoneCode, user.phoneNumber, "verify")
        }
        call.answer(UserTriggerVerifyPhoneResponse(millis))
    }
    post("/users/phone/verify") {
        val session = call.session(backend)
        val code = call.body<UserVerifyPhoneRequest>().verificationCode
        val answer: UserVerifyResponse = backend.locked {
            val user = user(session.userId)
            if (checkSms(user.phoneCode, user.phoneNumber, code, "verify", consume = true)) {
                UserVerifyResponse.Success(saveUser(user.copy(isPhoneVerified = true)))
            } else {
                UserVerifyResponse.Error.CodeNotFound
            }
        }
        call.answer(answer)
    }

    // A new number for a signed-in user: the code goes to the new number, and checking it makes that number the verified one.
    post("/users/phone-update/verify") {
        call.session(backend)
        val request = call.body<UserTriggerPasswordPhoneRequest>()
        call.answer(UserTriggerPasswordPhoneResponse(backend.locked { sendSms(request.countryCode, request.phoneNumber, "phone-update") }))
    }
    post("/users/phone/verify/code") {
        val session = call.session(backend)
        val request = call.body<UserByCodeAndPhoneRequest>()
        val success = backend.locked {
            checkSms(request.countryCode, request.phoneNumber, request.code, "phone-update", consume = true).also {
                if (it) saveUser(user(session.userId).copy(phoneCode = request.countryCode, phoneNumber = request.phoneNumber, isPhoneVerified = true))
            }
        }
        call.answer(VerifyPhoneByCodeResponse(success))
    }

    for (path in listOf("/users/phone/exists", "/users/phoneNumber/registered")) post(path) {
        val request = call.body<UserPhoneNumberRequest>()
        val caller = backend.session(call.idToken)?.userId
        val owner = backend.locked { userByPhone(request.countryCode, request.phoneNumber) }
        if (path.endsWith("registered")) {
            call.answer(owner != null)
        } else {
            call.answer(UserPhoneNumberExistsResponse(owner != null, owner != null && owner.id == caller))
        }
    }

    // Forgot password: a code to the user's verified number, the user it names, then the new password.
    post("/users/phone/password/verify") {
        val request = call.body<UserTriggerPasswordPhoneRequest>()
        val millis = backend.locked {
            userByPhone(request.countryCode, request.phoneNumber) ?: notFound("phone number")
            sendSms(request.countryCode, request.phoneNumber, "password")
        }
        call.answer(UserTriggerPasswordPhoneResponse(millis))
    }
    post("/users/phone/find/code") {
        val request = call.body<UserByCodeAndPhoneRequest>()
        val user = backend.locked {
            userByPhone(request.countryCode, request.phoneNumber)
                ?.takeIf { checkSms(request.countryCode, request.phoneNumber, request.code, "password", consume = false) }
        }
        call.answer(UserGetResponse(user))
    }
    post("/users/update/password") {
        val request = call.body<UserResetPasswordRequest>()
        val reset = backend.locked {
            val user = userByEmail(request.userEmail)
            val ok = user != null && user.isPhoneVerified && request.userPassword.length >= 6 &&
                // The program sends the number with its country code in front (e.g. "15550100").
                Backend.digits(user.phoneCode) + Backend.digits(user.phoneNumber) == Backend.digits(request.phoneNumber) &&
                checkSms(user.phoneCode, user.phoneNumber, request.code, "password", consume = true)
            if (ok) passwords[user!!.id] = request.userPassword
            ok
        }
        call.answer(UserResetPasswordResponse(reset))
    }

    post("/users/feedback") {
        val session = call.session(backend)
        val request = call.body<UserFeedbackRequest>()
        backend.locked { mail("support", "Feedback from store ${request.storeId}", "${user(session.userId).email}: ${request.text}") }
        call.answer(UserFeedbackResponse(true))
    }
    post("/users/cpr/sign-blocked") {
        val request = call.body<CprBlockedSignIn>()
        backend.locked { mail("support", "Blocked sign-in", "${request.userName} <${request.email}> has no organization") }
        call.done()
    }

    post("/users/get/team-members") {
        val session = call.session(backend)
        val request = call.body<GetStoreTeamMembers>()
        val members = backend.locked {
            storeOf(session.userId, request.storeId)
            permissions.filter { it.storeId == request.storeId }.map { user(it.userId) }
        }
        call.answer(members)
    }

    // Invites: kept until the invited user signs in, who then joins the store's organization.
    post("/users/send/invite/{language}") {
        val session = call.session(backend)
        val request = call.body<SendInviteRequest>()
        backend.locked {
            val store = storeOf(session.userId, request.storeId).store
            invites += Invite(newToken("inv-"), request.email.trim(), request.storeId, request.permissions)
            mail(request.email, "Invitation to ${store.name}", "${user(session.userId).name} invites you to work in ${store.name}.")
        }
        call.done()
    }
    get("/users/verify-invitation/{language}") {
        val session = call.session(backend)
        val organization = backend.locked {
            val user = user(session.userId)
            val mine = invites.filter { it.email.equals(user.email, ignoreCase = true) && it.storeId in stores }
            invites -= mine.toSet()
            mine.forEach { invite ->
                val organizationId = storeState(invite.storeId).store.organizationId
                if (users.getValue(user.id).organizationId == 0) saveUser(users.getValue(user.id).copy(organizationId = organizationId))
                permission(user.id, invite.storeId)?.features?.addAll(invite.permissions)
                    ?: permissions.add(Permission(user.id, invite.storeId, invite.permissions.toMutableSet<CheckinFeatureTypes>()))
            }
            if (mine.isEmpty()) null else organizationOf(user.id)
        }
        call.answer(VerifyInviteResponse(organization))
    }
    post("/users/verify-user-invitation") {
        call.session(backend)
        val request = call.body<VerifyUserInviteRequest>()
        val known = backend.locked {
            invites.any { it.storeId == request.storeId && it.email.equals(request.email.trim(), ignoreCase = true) } ||
                userByEmail(request.email)?.let { permission(it.id, request.storeId) } != null
        }
        call.answer(VerifyUserInviteResponse(known))
    }
}
