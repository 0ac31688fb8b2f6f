/*
 * Drives the users screen model against StandInBackend's signed-in store, and checks each step
 * both in the model's state and in what the organization and users repositories read back. Each
 * test builds a fresh model through model(), which loads and waits for the member list. invite()
 * types an address, toggles modules and sends. join() signs a second account up and verifies it,
 * which turns a pending invite into a membership. Invites and permissions are compared both as
 * shown and as stored, so a change that reaches only one side fails.
 */
package com.ralrovio.checkin.customer

import com.adcentral.client.model.checkin.CheckinFeatureTypes.CUSTOMERS
import com.adcentral.client.model.checkin.CheckinFeatureTypes.USERS
import com.ralrovio.checkin.Dependencies
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.user.UserSignUpRequest
import com.ralrovio.checkin.users.UsersScreenModel
import com.ralrovio.checkin.users.toStoreInvite
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The users (team) jobs, driven through the users screen model against the backend stand-in. */
class UsersTest {
    /**
     * One signed-in store per test instance. Its deps, store id and user are shared by every
     * helper below, so the model's writes and the stored reads hit the same account.
     */
    private val signedIn = StandInBackend.signedInStore()
    private val deps = signedIn.deps
    private val storeId = signedIn.store.id

    /**
     * Waits for loading to end and for at least one member. The signed-in user is the only member
     * at the start of the first test, so an empty list means the load has not landed yet.
     */
    private fun model() = UsersScreenModel(signedIn.store, signedIn.user, deps.usersRepository, deps.organizationRepository).also { model ->
        model.load()
        awaitValue<UsersScreenModel.State>({ model.state.value }) { !it.loading && it.members.isNotEmpty() }
    }

    /**
     * Reads invites straight from the organization repository and maps them with toStoreInvite, so
     * they compare equal to the invite entries the model shows.
     */
    private fun storedInvites() = runBlocking { deps.organizationRepository.getUserStoreInvites(storeId).map { it.toStoreInvite() } }

    private fun UsersScreenModel.invite(email: String, vararg permissions: com.adcentral.client.model.checkin.CheckinFeatureTypes) {
        onInviteEmailChange(email)
        permissions.forEach(::onToggleNewInvitePermission)
        // canInvite must already be true here, so a caller that passes no permissions fails at
        // this assert instead of sending.
        assertTrue(state.value.canInvite)
        onSendInvite()
        // A send is over once the model has stopped sending and has cleared the e-mail field.
        awaitValue({ state.value }) { !it.sending && it.inviteEmail.isEmpty() }
    }

    /** Set-up: [email] signs up, verifies e-mail and phone and signs in, which takes up the invitations to it. */
    private fun join(email: String) = runBlocking {
        // A separate Dependencies instance, so the second account signs in without touching the
        // owner's session held by deps.
        val other = Dependencies()
        other.authRepository.signUp(UserSignUpRequest(email, "secret-1", "Bo", "Ng"))
        other.authRepository.signIn(email, "secret-1")
        other.userRepository.triggerEmailVerification()
        // Opens the verification link from the last mail in StandInBackend's log. last() is needed
        // because the invite mail to the same address is already in that log.
        URI(Regex("\"link\":\"([^\"]+)\"").findAll(StandInBackend.control("mails")).last().groupValues[1]).toURL().readText()
        // The last seven digits of the nanosecond clock give a phone number that changes from run
        // to run.
        val phone = System.nanoTime().toString().takeLast(7)
        other.userRepository.triggerPhoneVerification("1", phone)
        other.userRepository.verifyPhoneByCode(StandInBackend.lastSmsCode(), "1", phone)
        other.userRepository.userIsReady()
    }

    @Test
    fun invitesByEmailWithModulesAndEditsPendingInvites() {
        val model = model()
        // The owner starts as the only member and holds both modules. The store offers both
        // modules too, so either can be granted.
        assertEquals(listOf(signedIn.user.id), model.state.value.members.map { it.user.id })
        assertTrue(model.state.value.members.single().permissions.containsAll(listOf(CUSTOMERS, USERS)))
        assertTrue(model.state.value.storeFeatures.containsAll(listOf(CUSTOMERS, USERS)))

        val email = "new${System.nanoTime()}@shop.test"
        model.onInviteEmailChange(email)
        assertFalse(model.state.value.canInvite) // no module chosen
        model.invite(email, CUSTOMERS)
        val invite = model.state.value.invites.single()
        assertEquals(email to listOf(CUSTOMERS), invite.email to invite.permissions)
        // The invite must match both in the model and in storage, and a mail to the address must
        // be in the log.
        assertEquals(listOf(invite), storedInvites())
        assertTrue(StandInBackend.control("mails").contains("\"to\":\"$email\""))

        // The same address again is refused with a warning.
        val events = recorded(model.eventsFlow)
        // The upper-cased address with a different module is expected to count as the same
        // address, so the duplicate check ignores case.
        model.onInviteEmailChange(email.uppercase())
        model.onToggleNewInvitePermission(USERS)
        model.onSendInvite()
        awaitValue({ events.size }) { it == 1 }
        assertEquals(NotificationType.WARNING, (events.single() as UsersScreenModel.Events.Notification).type)
        // Still one stored invite: the refused send wrote nothing.
        assertEquals(1, storedInvites().size)

        model.onToggleInvitePermission(invite, USERS)
        // After USERS is added, the stored permissions come back in the order CUSTOMERS, USERS.
        awaitValue({ storedInvites().single().permissions }) { it == listOf(CUSTOMERS, USERS) }
        model.onDeleteInvite(invite)
        awaitValue({ model.state.value.invites }) { it.isEmpty() }
        assertEquals(emptyList(), storedInvites())

        // Deleting it again fails on the server and says so.
        model.onDeleteInvite(invite)
        // Two events, because the duplicate warning above was the first.
        awaitValue({ events.size }) { it == 2 }
        assertEquals(NotificationType.ERROR, (events.last() as UsersScreenModel.Events.Notification).type)
    }

    @Test
    fun grantsAndRevokesModulesAndRemovesAMember() {
        val email = "member${System.nanoTime()}@shop.test"
        // A throwaway model sends the invite and join() takes it up. A fresh model is then built
        // so that its load sees the new member.
        model().invite(email, CUSTOMERS)
        join(email)
        val model = model()
        // awaitValue returns the value that met the condition, so member is the joined user as
        // first shown, holding CUSTOMERS only.
        val member = awaitValue({ model.state.value.members.firstOrNull { it.user.email == email } }) { it != null }!!
        assertEquals(listOf(CUSTOMERS), member.permissions)
        // Taking up the invite removes it from storage.
        assertEquals(emptyList(), storedInvites())
        fun stored() = runBlocking { deps.organizationRepository.getUserFeaturePermissions(storeId, member.user.id) }

        // shown() reads the member again from the current state, since member keeps the snapshot
        // from before the toggles.
        fun shown() = model.state.value.members.first { it.user.id == member.user.id }
        model.onToggleMemberPermission(member, USERS)
        // The shown list is compared as a set. The stored list is then checked in order.
        awaitValue({ shown().permissions.toSet() }) { it == setOf(CUSTOMERS, USERS) }
        assertEquals(listOf(CUSTOMERS, USERS), stored())
        // Passes shown() rather than member, so the toggle starts from the current permissions,
        // which already include USERS.
        model.onToggleMemberPermission(shown(), CUSTOMERS)
        awaitValue({ shown().permissions }) { it == listOf(USERS) }
        assertEquals(listOf(USERS), stored())

        // isSelf picks the signed-in user's own row.
        model.onAskRemoveMember(model.state.value.members.first { model.isSelf(it) })
        assertNull(model.state.value.memberToRemove) // one can't remove oneself
        model.onAskRemoveMember(member)
        model.onRemoveMember()
        awaitValue({ model.state.value.members.map { it.user.id } }) { it == listOf(signedIn.user.id) }
        // The removal is checked in the users repository too, not only in the model.
        assertEquals(listOf(signedIn.user.id), runBlocking { deps.usersRepository.getStoreTeamMembers(storeId, signedIn.store.organizationId) }.map { it.id })
    }
}
