/*
 * Keeps the state of a store's team screen and turns each user action into repository calls, then
 * patches the one State in place. load fills in the grantable modules, the members with their
 * permissions and the pending invites. The toggle, delete, send and remove handlers each launch on
 * screenModelScope and run their calls through attempt. On success they replace only the affected
 * entry, while results and failures reach the UI as Notification events on eventsFlow. Removing a
 * member needs two steps in order: onAskRemoveMember stores the candidate, then onRemoveMember
 * acts on it.
 */
package com.ralrovio.checkin.users

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.users.UsersRepository
import com.ralrovio.checkin.server.model.utils.Regexs
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * The store's team: members with the desktop modules each may use, invitations not yet taken up,
 * and new invitations by e-mail with the modules the invited person will get.
 */
class UsersScreenModel(
    store: Store,
    private val user: User,
    private val usersRepository: UsersRepository,
    private val organizationRepository: OrganizationRepository,
) : StateScreenModel<UsersScreenModel.State>(State(store)) {

    /**
     * The permissions list drives the member's toggles, and onToggleMemberPermission swaps in a
     * new list after each confirmed change.
     */
    data class TeamMember(val user: User, val permissions: List<CheckinFeatureTypes>)

    data class StoreInvite(val id: String, val email: String, val permissions: List<CheckinFeatureTypes>)

    data class State(
        val store: Store,
        val loading: Boolean = false,
        val members: List<TeamMember> = emptyList(),
        val invites: List<StoreInvite> = emptyList(),
        /** The modules of the store, the ones that can be granted. */
        val storeFeatures: List<CheckinFeatureTypes> = emptyList(),
        val inviteEmail: String = "",
        val invitePermissions: Set<CheckinFeatureTypes> = emptySet(),
        val sending: Boolean = false,
        /** The member waiting for the remove confirmation. */
        val memberToRemove: TeamMember? = null,
    ) {
        /**
         * The e-mail is trimmed before matching, so a trailing space typed in the field still
         * passes. The flag stays false while a send is in flight and until at least one module is
         * chosen, which is the guard onSendInvite relies on.
         */
        val canInvite: Boolean
            get() = !sending && Regexs.EMAIL.matches(inviteEmail.trim()) && invitePermissions.isNotEmpty()
    }

    sealed interface Events {
        data class Notification(val title: String, val message: String, val type: NotificationType) : Events
    }

    /**
     * With no replay and no buffer, emit suspends until each current collector takes the event. An
     * event emitted while nothing collects is dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    /**
     * This is read from the current state on each use, not stored.
     */
    private val storeId get() = state.value.store.id

    /** Whether [member] is the signed-in user (who can't remove themselves). */
    fun isSelf(member: TeamMember) = member.user.id == user.id

    fun load() {
        // loading is set before the coroutine starts, so the screen shows it at once.
        mutableState.update { it.copy(loading = true) }
        launchDefault(screenModelScope) {
            attempt {
                // An empty module list from the store is read as no restriction: every
                // CheckinFeatureTypes entry can then be granted.
                val features = organizationRepository.getStoreFeatures(storeId).ifEmpty { CheckinFeatureTypes.entries }
                // There is one permissions call per member, one after another, so a team of 10
                // costs one members call plus 10 permissions calls before anything is shown.
                val members = usersRepository.getStoreTeamMembers(storeId, state.value.store.organizationId).map {
                    TeamMember(it, organizationRepository.getUserFeaturePermissions(storeId, it.id))
                }
                // All three lists land in one update. If any call above throws, none of them
                // change.
                mutableState.update { it.copy(storeFeatures = features, members = members, invites = loadInvites()) }
            }
            // This runs after attempt returns either way, because attempt turns a failure into a
            // notification instead of throwing.
            mutableState.update { it.copy(loading = false) }
        }
    }

    private suspend fun loadInvites(): List<StoreInvite> =
        organizationRepository.getUserStoreInvites(storeId).map { it.toStoreInvite() }

    /** Grants [feature] to [member] when it is missing, takes it away otherwise. */
    fun onToggleMemberPermission(member: TeamMember, feature: CheckinFeatureTypes) {
        launchDefault(screenModelScope) {
            attempt {
                // The choice is made from the member object the UI passed in, not from the state.
                // For example, permissions [A, B] with feature B give a delete call and then [A].
                val granted = feature in member.permissions
                if (granted) usersRepository.deleteUserFeature(member.user.id, storeId, feature)
                else usersRepository.createOrUpdateUserDesktopFeature(member.user.id, storeId, feature)
                val permissions = if (granted) member.permissions - feature else member.permissions + feature
                // The state is patched only after the repository call returned, and only the entry
                // with the same user id is replaced.
                mutableState.update { state ->
                    state.copy(members = state.members.map { if (it.user.id == member.user.id) it.copy(permissions = permissions) else it })
                }
            }
        }
    }

    fun onToggleInvitePermission(invite: StoreInvite, feature: CheckinFeatureTypes) {
        val permissions = if (feature in invite.permissions) invite.permissions - feature else invite.permissions + feature
        // An invite must keep at least one module. Toggling off the last one returns here without
        // a call, so an invite holding only A stays as it is when A is clicked. Members have no
        // such check.
        if (permissions.isEmpty()) return
        launchDefault(screenModelScope) {
            attempt {
                organizationRepository.updateUserStoreInvitePermissions(invite.id, permissions)
                mutableState.update { state ->
                    state.copy(invites = state.invites.map { if (it.id == invite.id) it.copy(permissions = permissions) else it })
                }
            }
        }
    }

    fun onDeleteInvite(invite: StoreInvite) {
        launchDefault(screenModelScope) {
            attempt {
                organizationRepository.deleteStoreInvite(invite.id)
                // The invite leaves the list only after the delete call succeeded.
                mutableState.update { state -> state.copy(invites = state.invites.filterNot { it.id == invite.id }) }
            }
        }
    }

    fun onInviteEmailChange(email: String) = mutableState.update { it.copy(inviteEmail = email) }

    /**
     * Toggles membership in the set, so a second click on the same module removes it again.
     */
    fun onToggleNewInvitePermission(feature: CheckinFeatureTypes) = mutableState.update {
        it.copy(invitePermissions = if (feature in it.invitePermissions) it.invitePermissions - feature else it.invitePermissions + feature)
    }

    /** Sends the invitation unless the e-mail is already invited to, or a member of, the store. */
    fun onSendInvite() {
        // This is a snapshot: the e-mail and modules sent are those at the moment of the click,
        // whatever is typed afterwards.
        val state = state.value
        if (!state.canInvite) return
        val email = state.inviteEmail.trim()
        // sending is set before launching, so canInvite turns false at once and a second click
        // returns at the guard above.
        mutableState.update { it.copy(sending = true) }
        launchDefault(screenModelScope) {
            attempt {
                // A true result leaves the form as typed and only shows a warning naming the
                // address.
                if (usersRepository.verifyUserInvite(storeId, email)) {
                    notify(MR.strings.email_already_registered.localized(), email, NotificationType.WARNING)
                } else {
                    // The set has no fixed order, so it is sorted by enum declaration order before
                    // sending.
                    usersRepository.sendInviteToStore(storeId, email, state.invitePermissions.sortedBy { it.ordinal })
                    // On success the form is reset and the invites are read again from the server,
                    // not appended locally.
                    mutableState.update { it.copy(inviteEmail = "", invitePermissions = emptySet(), invites = loadInvites()) }
                    notify(MR.strings.option_success.localized(), email, NotificationType.SUCCESS)
                }
            }
            // sending is cleared after attempt either way, so the send button comes back after a
            // failure too.
            mutableState.update { it.copy(sending = false) }
        }
    }

    /**
     * A null member closes the confirmation. The signed-in user is also turned into null, so no
     * confirmation is ever held for oneself.
     */
    fun onAskRemoveMember(member: TeamMember?) = mutableState.update { it.copy(memberToRemove = member?.takeUnless(::isSelf)) }

    /** Takes the member waiting for confirmation out of the store. */
    fun onRemoveMember() {
        val member = state.value.memberToRemove ?: return
        // memberToRemove is cleared before the call, so the confirmation closes at once. On
        // failure the member stays in the list and an error notification follows.
        mutableState.update { it.copy(memberToRemove = null) }
        launchDefault(screenModelScope) {
            attempt {
                organizationRepository.deleteStorePermission(storeId, state.value.store.organizationId, member.user.id)
                mutableState.update { state -> state.copy(members = state.members.filterNot { it.user.id == member.user.id }) }
            }
        }
    }

    /** Runs [block]; a failure becomes an error notification. */
    private suspend fun attempt(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so that leaving the screen, which cancels screenModelScope,
            // ends the coroutine quietly instead of showing an error.
            throw e
        } catch (e: Exception) {
            // Any other Exception gets the same generic message; its details are not shown.
            notify(MR.strings.unexpected_error.localized(), MR.strings.notifications_unexpected_error_occurred.localized(), NotificationType.ERROR)
        }
    }

    private suspend fun notify(title: String, message: String, type: NotificationType) =
        eventsMutableFlow.emit(Events.Notification(title, message, type))
}

/** An invitation as the store client gives it: id, email and permissions (module names). */
internal fun JsonObject.toStoreInvite() = UsersScreenModel.StoreInvite(
    id = get("id")?.jsonPrimitive?.content.orEmpty(),
    email = get("email")?.jsonPrimitive?.content.orEmpty(),
    permissions = get("permissions")?.jsonArray.orEmpty().mapNotNull { element ->
        CheckinFeatureTypes.entries.firstOrNull { it.name == element.jsonPrimitive.content }
    }
)
