/*
 * Shows the store's team members, pending invitations and a form to invite someone by email, each
 * with tickboxes for the modules that person may use. Content takes the store, user and
 * repositories from composition locals, hands them to a UsersScreenModel and redraws from its
 * state flow, while every click goes back to that model as a call. One effect loads the data, then
 * collects the model's events for as long as the screen stays composed and turns each one into a
 * banner. A popup, shown while the model holds a memberToRemove, asks before a member is removed.
 */
package com.ralrovio.checkin.users

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.background
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.LocalOrganizationRepository
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.CheckboxTextUI
import com.ralrovio.checkin.base.uiControls.LinkText
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.TitleText
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.utils.Regexs
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/** Root of the users module (opened from the dashboard): the store's team and its invitations. */
class UsersScreen : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val user = LocalUser.currentOrThrow
        val usersRepository = LocalUsersRepository.current
        val organizationRepository = LocalOrganizationRepository.current
        // rememberScreenModel builds the model once for this screen, so values read from the
        // locals on later recompositions do not reach it; it keeps the ones it was built with.
        val screenModel = rememberScreenModel { UsersScreenModel(store, user, usersRepository, organizationRepository) }
        val state by screenModel.state.collectAsState()
        val notification = remember { NotificationHostState() }

        // With Unit as its key this runs once per composition of the screen; load is awaited
        // before the events start to be collected, and collect then suspends until the effect
        // leaves composition.
        LaunchedEffect(Unit) {
            screenModel.load()
            screenModel.eventsFlow.onEach {
                when (it) {
                    is UsersScreenModel.Events.Notification -> notification.showNotification(it.title, it.message, it.type)
                }
            }.collect()
        }

        Box(Modifier.fillMaxSize().background(Color(0xFFF7F8FC))) {
            // The spinner shows only while nothing has been loaded yet: during a reload with, say,
            // three members already in state, the list stays on screen instead.
            if (state.loading && state.members.isEmpty()) {
                LoadingComposableUI()
            } else {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 53.dp, vertical = 30.dp)) {
                    TitleText("Users")
                    Spacer(Modifier.height(20.dp))
                    InviteForm(state, screenModel)
                    SectionTitle("Team members")
                    state.members.forEach { member ->
                        PersonCard(
                            title = member.user.name.ifEmpty { member.user.email },
                            subtitle = member.user.email,
                            features = state.storeFeatures,
                            granted = member.permissions,
                            onToggle = { screenModel.onToggleMemberPermission(member, it) },
                            actionText = if (screenModel.isSelf(member)) null else "Remove",
                            onAction = { screenModel.onAskRemoveMember(member) }
                        )
                    }
                    // The invites heading and cards are drawn only when at least one invite
                    // exists; the members heading is drawn even when the team is empty.
                    if (state.invites.isNotEmpty()) {
                        SectionTitle("Pending invites")
                        state.invites.forEach { invite ->
                            PersonCard(
                                title = invite.email,
                                subtitle = null,
                                features = state.storeFeatures,
                                granted = invite.permissions,
                                onToggle = { screenModel.onToggleInvitePermission(invite, it) },
                                actionText = stringResource(MR.strings.delete),
                                onAction = { screenModel.onDeleteInvite(invite) }
                            )
                        }
                    }
                }
            }
            // Drawn last in the Box, so the banner sits above the scrolling content, anchored to
            // the top right corner.
            NotificationUI(notification, Modifier.align(Alignment.TopEnd).padding(top = 100.dp, end = 26.dp))
        }

        // Dismissing the popup or pressing Cancel passes null to onAskRemoveMember, which hides it
        // again; Remove calls onRemoveMember with no argument, so which member goes rests on the
        // model's own state.
        val member = state.memberToRemove
        PopupUI(visible = member != null, onDismissRequest = { screenModel.onAskRemoveMember(null) }, width = 420.dp, height = 200.dp) {
            Text(
                "Remove ${member?.user?.name?.ifEmpty { member.user.email }} from ${state.store.name}?",
                fontFamily = Roboto.regular, fontSize = 16.sp, modifier = Modifier.padding(24.dp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                BorderButtonV2(name = stringResource(MR.strings.cancel)) { screenModel.onAskRemoveMember(null) }
                ThemeButton(onClick = screenModel::onRemoveMember, text = "Remove", width = 150.dp)
            }
        }
    }
}

@Composable
private fun InviteForm(state: UsersScreenModel.State, screenModel: UsersScreenModel) {
    SectionTitle("Invite by email")
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        ThemeTextField(
            value = state.inviteEmail,
            onValueChange = screenModel::onInviteEmailChange,
            label = stringResource(MR.strings.base_user_email),
            placeholder = stringResource(MR.strings.checkins_device_customer_email_address_placeholder),
            validationRegex = Regexs.EMAIL,
            errorText = stringResource(MR.strings.base_user_email_error),
            modifier = Modifier.width(360.dp)
        )
        // The button follows state.canInvite from the model, whereas the regex only drives the
        // field's own error text, so the model has to keep both in agreement.
        ThemeButton(onClick = screenModel::onSendInvite, text = "Send invite", enabled = state.canInvite, width = 180.dp)
    }
    // The new invite's tickboxes list the same store features as the cards, and toggling them
    // changes state.invitePermissions before the invite is sent.
    FeatureChecks(state.storeFeatures, state.invitePermissions, screenModel::onToggleNewInvitePermission)
}

/** A member or an invitation: who, the modules they may use (ticked), and one action link. */
@Composable
private fun PersonCard(
    title: String,
    subtitle: String?,
    features: List<CheckinFeatureTypes>,
    granted: Collection<CheckinFeatureTypes>,
    onToggle: (CheckinFeatureTypes) -> Unit,
    actionText: String?,
    onAction: () -> Unit,
) {
    // A white card with a thin grey border and rounded corners, with a small vertical gap so
    // stacked cards stay apart.
    Surface(
        Modifier.fillMaxWidth().padding(vertical = 5.dp),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, Color(0xFFE0E0E0)),
        color = Color.White
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(title, fontFamily = Roboto.regular, fontWeight = FontWeight.W500, fontSize = 16.sp, color = Color(0xFF434343))
                    subtitle?.let { Text(it, fontFamily = Roboto.regular, fontSize = 14.sp, color = Color(0xFF777777)) }
                }
                // A null actionText draws no link at all, which is how the signed-in user's own
                // card goes without Remove.
                actionText?.let { LinkText(it, onAction) }
            }
            // Only the store's features are offered: a granted module missing from that list is
            // not shown, and it cannot be unticked here.
            FeatureChecks(features, granted, onToggle)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FeatureChecks(features: List<CheckinFeatureTypes>, granted: Collection<CheckinFeatureTypes>, onToggle: (CheckinFeatureTypes) -> Unit) {
    // FlowRow wraps the tickboxes onto further lines when the card is too narrow to hold them all
    // in one row.
    FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // The checked state comes only from granted, so a click just reports the feature and the
        // box changes only after the model's state does.
        features.forEach { feature ->
            CheckboxTextUI(checked = feature in granted, text = feature.label()) { onToggle(feature) }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, fontFamily = Roboto.regular, fontWeight = FontWeight.W500, fontSize = 17.sp, color = Color(0xFF434343),
        modifier = Modifier.padding(top = 24.dp, bottom = 8.dp))
}

/** The module's name as the dashboard shows it. */
@Composable
internal fun CheckinFeatureTypes.label(): String = when (this) {
    // Four modules use the dashboard's own strings; any other takes its enum name, split at
    // underscores and capitalised, so a name such as CUSTOMER_SUPPORT would read "Customer
    // Support", untranslated.
    CheckinFeatureTypes.CHECK_INS -> stringResource(MR.strings.dashboard_nav_check_ins)
    CheckinFeatureTypes.DIAGNOSTICS -> stringResource(MR.strings.dashboard_nav_diagnostics)
    CheckinFeatureTypes.INVENTORY -> stringResource(MR.strings.dashboard_nav_inventory)
    CheckinFeatureTypes.BUYBACK -> stringResource(MR.strings.dashboard_nav_trade_ins)
    else -> name.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
}
