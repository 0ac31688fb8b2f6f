/*
 * Walks one new account through the whole onboarding path against StandInBackend with a single
 * Dependencies set. The steps are sign-up, a refused second sign-up, a refused wrong password,
 * sign-in, e-mail then phone verification, organization and store creation, store activation, a
 * store token and a refresh-token sign-in. Each userIsReady assertion checks the gate that the
 * previous step should have cleared, so the steps must run in this order.
 */
package com.ralrovio.checkin

import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.repository.auth.AuthResult
import com.ralrovio.checkin.server.model.user.SignUpResult
import com.ralrovio.checkin.model.user.UserIsReadyResult
import com.ralrovio.checkin.server.model.user.UserSignUpRequest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** A new user signs up, verifies e-mail and phone, creates the store, and signs in. */
class SignUpAndSignInTest {
    /**
     * nanoTime makes the e-mail unique on each run. The EmailExists check then concerns only this
     * test's own first sign-up, not accounts left on the shared server.
     */
    private val email = "owner${System.nanoTime()}@shop.test"

    @Test
    fun newUserSignsUpCreatesStoreAndSignsIn() = runBlocking {
        // Creating Dependencies starts the shared server on first use.
        val deps = Dependencies()
        assertIs<SignUpResult.Success>(deps.authRepository.signUp(UserSignUpRequest(email, "secret-1", "Ann", "Lee")))
        assertIs<SignUpResult.Error.EmailExists>(deps.authRepository.signUp(UserSignUpRequest(email, "other-2", "Ann", "Lee")))
        assertIs<AuthResult.Error.BadEmailOrPassword>(deps.authRepository.signIn(email, "wrong"))
        assertIs<AuthResult.Success>(deps.authRepository.signIn(email, "secret-1"))

        // E-mail first, then the phone, as userIsReady asks.
        assertIs<UserIsReadyResult.Error.UserEmailNotVerified>(deps.userRepository.userIsReady())
        deps.userRepository.triggerEmailVerification()
        // Takes the last "link" in the mails control route's JSON, which is the newest mail;
        // reading the URL follows the verification link.
        val link = Regex("\"link\":\"([^\"]+)\"").findAll(StandInBackend.control("mails")).last().groupValues[1]
        java.net.URI(link).toURL().readText()
        assertIs<UserIsReadyResult.Error.UserPhoneNotVerified>(deps.userRepository.userIsReady())
        deps.userRepository.triggerPhoneVerification("1", "5550100")
        // A wrong code answers false and leaves the phone unverified; the next line uses the code
        // that the sms-codes route recorded.
        assertEquals(false, deps.userRepository.verifyPhoneByCode("000000", "1", "5550100"))
        assertEquals(true, deps.userRepository.verifyPhoneByCode(StandInBackend.lastSmsCode(), "1", "5550100"))
        assertIs<UserIsReadyResult.Error.OrganizationNotFound>(deps.userRepository.userIsReady())

        // The first store creates the organization; it starts unpaid, so the account needs attention.
        val store = deps.organizationRepository.createOrganizationAndStore(0, StoreEntity(name = "Fix It", email = email, countryName = "United States"))
        // The new store is not yet active, so the account is reported disabled until the control
        // route sets active to true.
        assertIs<UserIsReadyResult.Error.AccountDisabled>(deps.userRepository.userIsReady())
        StandInBackend.control("store/${store.id}", """{"active":true}""")
        val ready = assertIs<UserIsReadyResult.Success>(deps.userRepository.userIsReady())
        // The account must have exactly the one store just created.
        assertEquals(listOf(store.id), ready.stores.map { it.id })

        // A store token and a refresh round trip.
        assertNotNull(deps.authRepository.requestCustomToken(store.id))
        // Uses the refresh token kept from the earlier sign-ins and must yield a non-empty id
        // token.
        val refreshed = assertIs<AuthResult.Success>(deps.authRepository.signInWithRefreshToken())
        assertTrue(refreshed.idToken.isNotEmpty())
    }
}
