/*
 * Renders the status-settings screen from the component's Model. The screen observes the Model's
 * state and sends every change back through Model calls; only drafts are kept locally. The left
 * pane lists statuses and selects one. The right pane edits the selected status, and its name is
 * held both as a local draft and in the list entry, so the two stay in step. Deleting runs in a
 * coroutine and is handed a shared flag that shows ReplaceStatusDialog while it is true.
 * NotificationBlock keeps a local draft of one notification and passes it to a Model setter when
 * it is saved or toggled.
 */
package com.ralrovio.checkin.dashboard.settings.status

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.foundation.border
import com.ralrovio.checkin.base.compose.PopupUI
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toArgb
import com.ralrovio.checkin.model.StatusColors
import kotlinx.coroutines.launch
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusNotification
import dev.icerock.moko.resources.compose.stringResource

/**
 * Status automation: the store's check-in statuses on the left; on the right the selected status'
 * name and the customer (SMS/e-mail, immediate/recurrent) or staff notifications sent when a
 * check-in enters it.
 */
@Composable
fun StatusSettingsComposable(model: StatusSettingsComponent.Model) {
    // The model's state value is observed, so each state the component publishes recomposes the
    // whole screen.
    val state by model.state.subscribeAsState()
    val scope = rememberCoroutineScope()
    // handleStatusDeleteClick is given this holder. The ReplaceStatusDialog at the end is composed
    // while it is true, and closing the dialog sets it back to false.
    val showDeleteModal = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxSize().padding(24.dp)) {
        // The 260 dp list scrolls on its own, separately from the editor pane.
        Column(Modifier.width(260.dp).fillMaxHeight().verticalScroll(rememberScrollState())) {
            NoBorderButton(text = stringResource(MR.strings.settings_application_back), onClick = model::onBack)
            // Each row selects its status by id when clicked, and the row whose id matches
            // selectedStatusId gets the light highlight.
            state.statuses.forEach { status ->
                Row(
                    Modifier.fillMaxWidth().clickable { model.setStatus(status.id) }
                        .background(if (status.id == state.selectedStatusId) Color(0xFFE8EAF6) else Color.Transparent)
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(12.dp).background(Color(status.color), CircleShape))
                    Text(status.name, modifier = Modifier.padding(start = 8.dp).weight(1f))
                    // The check-in count is shown only when it is positive, so a status with no
                    // check-ins shows no number.
                    if (status.totalTickets > 0) Text("${status.totalTickets}", color = Color.Gray)
                }
            }
            ThemeButton(onClick = model::onCreateStatus, text = "+ ${stringResource(MR.strings.settings_status_item_new)}", modifier = Modifier.padding(top = 12.dp))
        }
        val selected = state.selectedStatus
        // The name and colour being edited live in the list entry (updateContentStatus); the rest of the status is the selected one.
        val edited = state.statuses.firstOrNull { it.id == selected.id } ?: selected
        // The field also keeps the name as typed: selecting a status reloads the list, which would drop a name typed meanwhile.
        var name by remember(selected.id) { mutableStateOf(edited.name) }
        Column(Modifier.padding(start = 24.dp).fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // With a selected id of 0 the editor column stays empty and nothing below is drawn.
            if (selected.id == 0) return@Column
            Row(verticalAlignment = Alignment.Bottom) {
                // Each keystroke updates the draft and also pushes a copy of the list entry with
                // that name, so the left list shows the name as typed before it is saved.
                ThemeTextField(value = name, onValueChange = { name = it; model.updateContentStatus(edited.id, edited.copy(name = it)) }, label = "Status name", modifier = Modifier.width(320.dp))
                // The swatch shows the list entry's colour, and clicking it toggles the palette
                // open or shut.
                Box(Modifier.padding(start = 12.dp, bottom = 8.dp).size(32.dp).background(Color(edited.color), CircleShape)
                    .clickable(onClickLabel = "Colour") { model.setColorOptions(!state.showColorPalette) })
            }
            // Colours are laid out twelve per row; for example, 30 entries would give rows of 12,
            // 12 and 6. The colour whose ARGB value equals the entry's colour gets a black ring.
            if (state.showColorPalette) {
                // A picked colour is saved at once, with the name as it stands.
                StatusColors.entries.chunked(12).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        row.forEach { color ->
                            Box(Modifier.size(24.dp).background(color.value, CircleShape)
                                .border(2.dp, if (color.value.toArgb() == edited.color) Color.Black else Color.Transparent, CircleShape)
                                .clickable(onClickLabel = color.name) {
                                    // The palette closes before the save. The save copies the
                                    // selected status, so every field other than name and colour
                                    // comes from it rather than from the list entry.
                                    model.setColorOptions(false)
                                    model.onUpdateStatus(selected.copy(name = name, color = color.value.toArgb()))
                                })
                        }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Save puts the draft name and the list entry's colour on top of the selected
                // status.
                ThemeButton(onClick = { model.onUpdateStatus(selected.copy(name = name, color = edited.color)) }, text = "Save")
                // Read-only statuses get no Delete button. The delete handler runs in the screen's
                // coroutine scope and receives the flag holder.
                if (!selected.readOnly) ThemeButton(onClick = { scope.launch { handleStatusDeleteClick(model, selected, showDeleteModal) } }, text = "Delete", isOutlined = true)
                ThemeButton(onClick = model::checkInStatusPreview, text = "Preview", isOutlined = true)
            }
            Row {
                // The active tab's label is bold. Each tab only calls its Model setter, and the
                // state flags read below follow from that call.
                TextButton(onClick = model::setCustomerTab) { Text("Customer", fontWeight = if (state.isCustomerTabActive) FontWeight.Bold else FontWeight.Normal) }
                TextButton(onClick = model::setOperationTab) { Text("Staff", fontWeight = if (state.isOperationTabActive) FontWeight.Bold else FontWeight.Normal) }
            }
            // Each tab's notification blocks are drawn only while that tab's state flag is set.
            if (state.isCustomerTabActive) {
                // The customer SMS go out through the store's SMS account, set in the account details.
                NoBorderButton(text = stringResource(MR.strings.settings_application_account_info), onClick = { model.onGoToAccountDetails(true) })
                // Each block saves through its own Model setter, passed in as a function
                // reference.
                NotificationBlock("SMS when the status is set", state.smsImmediateNotification, model::setSMSImmediateNotification)
                NotificationBlock("SMS reminder", state.smsRecurrentNotification, model::setSMSRecurrentNotification)
                NotificationBlock("E-mail when the status is set", state.emailImmediateNotification, model::setEmailImmediateNotification)
                NotificationBlock("E-mail reminder", state.emailRecurrentNotification, model::setEmailRecurrentNotification)
            }
            if (state.isOperationTabActive) {
                NotificationBlock("SMS to the assigned user", state.userSmsImmediateNotification, model::setUserSmsImmediateNotification)
                NotificationBlock("E-mail to the assigned user", state.userEmailImmediateNotification, model::setUserEmailImmediateNotification)
            }
        }
    }
    // The dialog gets the current selected status and the full list, and closing it clears the
    // flag.
    if (showDeleteModal.value) ReplaceStatusDialog(model, state.selectedStatus, state.statuses) { showDeleteModal.value = false }
}

/** A status still used by check-ins can't be deleted: they move to another status first. */
@Composable
private fun ReplaceStatusDialog(model: StatusSettingsComponent.Model, status: CheckInStatus, statuses: List<CheckInStatus>, onClose: () -> Unit) {
    // The chosen target is keyed on the status id, so opening the dialog for a different status
    // starts with nothing chosen.
    var target by remember(status.id) { mutableStateOf<CheckInStatus?>(null) }
    val others = statuses.filter { it.id != status.id }
    // The height grows by 40 dp for each other status; for example, three others give 190 + 120 =
    // 310 dp.
    PopupUI(onDismissRequest = onClose, width = 440.dp, height = 190.dp + 40.dp * others.size) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The list entry's name is preferred because it may hold a name that was typed but not
            // yet saved.
            Text("\u201c${statuses.firstOrNull { it.id == status.id }?.name ?: status.name}\u201d is in use", fontSize = 20.sp, fontWeight = FontWeight.W500)
            Text("Move its check-ins (${status.totalTickets}) to another status, then delete it.")
            others.forEach { other ->
                Row(
                    Modifier.fillMaxWidth().clickable { target = other }
                        .background(if (other.id == target?.id) Color(0xFFE8EAF6) else Color.Transparent).padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(12.dp).background(Color(other.color), CircleShape))
                    Text(other.name, modifier = Modifier.padding(start = 8.dp))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Move is enabled only once a target is chosen. It asks the model to move
                // check-ins from this status to the target and then closes the dialog; it does not
                // delete the status itself.
                ThemeButton(onClick = {
                    target?.let { model.onReplaceCheckInStatus(newStatusId = it.id, oldStatusId = status.id) }
                    onClose()
                }, text = "Move check-ins", enabled = target != null)
                ThemeButton(onClick = onClose, text = "Cancel", isOutlined = true)
            }
        }
    }
}

/** One notification: on/off, its text (and subject for e-mail), saved with the save button. */
@Composable
private fun NotificationBlock(title: String, notification: CheckInStatusNotification, onSave: (CheckInStatusNotification) -> Unit) {
    // The draft is keyed on the incoming notification. When the model delivers a changed
    // notification, the draft resets to it and any unsaved text is dropped.
    var edited by androidx.compose.runtime.remember(notification) { androidx.compose.runtime.mutableStateOf(notification) }
    Column(Modifier.fillMaxWidth().background(Color(0xFFF7F7F7)).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Toggling saves at once. edited is read after it is assigned, so the saved value
            // carries the new flag along with any unsaved subject or text.
            Checkbox(checked = edited.enabled, onCheckedChange = { edited = edited.copy(enabled = it); onSave(edited) })
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.W500)
        }
        // The subject field is shown only when the notification has a non-empty subject or
        // preview.
        if (edited.subject.isNotEmpty() || edited.preview.isNotEmpty()) {
            ThemeTextField(value = edited.subject, onValueChange = { edited = edited.copy(subject = it) }, label = "Subject")
        }
        ThemeTextField(value = edited.text, onValueChange = { edited = edited.copy(text = it) }, label = "Message", singleLine = false, height = 90.dp)
        // Save appears only while the draft is not equal to the incoming notification, so typing
        // the text back to its original hides the button again.
        if (edited != notification) ThemeButton(onClick = { onSave(edited) }, text = "Save", modifier = Modifier.padding(top = 6.dp))
    }
}
