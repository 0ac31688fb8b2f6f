/*
 * Renders the card-reader settings from the component's observed state. The screen holds only
 * drafts, and every action goes through a Model call. Selecting a reader in the list opens an
 * editor whose name and default flag stay local until Save passes them to updateTerminal. State
 * flags decide when the add and remove popups are shown, and both popups are dismissed through
 * resetPopups.
 */
package com.ralrovio.checkin.dashboard.settings.terminal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import dev.icerock.moko.resources.compose.stringResource

/**
 * Card readers (reached only when the store's Stripe account can take payments): the store's
 * readers, renaming and the default flag of the selected one, pairing a new one, removing one.
 */
@Composable
fun TerminalSettingsComposable(model: TerminalSettingsComponent.Model) {
    val state by model.state.subscribeAsState()
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        NoBorderButton(text = stringResource(MR.strings.settings_application_back), onClick = model::onBack)
        Text(stringResource(AR.strings.terminal_settings), fontSize = 20.sp, fontWeight = FontWeight.W500)
        // The loading text sits above the list rather than replacing it, so readers already in the
        // state still show while loading.
        if (state.loadingTerminals) Text("Loading…")
        state.terminalReaders.forEach { reader ->
            Row(Modifier.clickable { model.selectTeminalReader(reader) }, verticalAlignment = Alignment.CenterVertically) {
                // Both the row and its radio button select the reader, and the radio is on when
                // the reader's id matches the selected reader's id.
                RadioButton(selected = reader.id == state.terminalReaderSelected?.id, onClick = { model.selectTeminalReader(reader) })
                Text(reader.name + if (reader.defaultReader) " (default)" else "", modifier = Modifier.width(320.dp))
                // Remove only hands the reader to the model; the confirmation below is drawn while
                // state.deleteTerminalPopup is set.
                TextButton(onClick = { model.handleReaderToDelete(reader) }) { Text("Remove", color = Color(0xFFC62828)) }
            }
        }
        state.terminalReaderSelected?.let { reader ->
            var name by remember(reader) { mutableStateOf(reader.name) }
            var isDefault by remember(reader) { mutableStateOf(reader.defaultReader) }
            ThemeTextField(value = name, onValueChange = { name = it }, label = "Reader name")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = isDefault, onCheckedChange = { isDefault = it })
                Text("Default reader")
            }
            // Save is blocked while an update is in progress or while the name is blank. It sends
            // only the drafts, so which reader gets updated depends on the model's current
            // selection.
            ThemeButton(onClick = { model.updateTerminal(name, isDefault) }, text = "Save", enabled = !state.updating && name.isNotBlank())
        }
        ThemeButton(onClick = { model.handleNewTerminalPopup(true) }, text = "Add a reader", isOutlined = true)
    }
    // The name and code are remembered inside this branch, so they are forgotten when the popup
    // closes and start empty the next time it opens.
    if (state.newTerminalPopup) {
        var name by remember { mutableStateOf("") }
        var code by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = model::resetPopups,
            title = { Text("Add a reader") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    ThemeTextField(value = name, onValueChange = { name = it }, label = "Reader name")
                    ThemeTextField(value = code, onValueChange = { code = it }, label = "Pairing code shown on the reader")
                    // The error text is driven by state.showTerminalError, not by anything local
                    // to the popup.
                    if (state.showTerminalError) Text("The reader could not be added. Check the pairing code.", color = Color(0xFFC62828))
                }
            },
            confirmButton = { ThemeButton(onClick = { model.onSaveTerminal(name, code) }, text = "Add", enabled = !state.savingTerminal && name.isNotBlank() && code.isNotBlank()) },
            dismissButton = { TextButton(onClick = model::resetPopups) { Text(stringResource(MR.strings.cancel)) } },
            backgroundColor = Color.White,
        )
    }
    // The reader name falls back to empty when no reader is set for removal, and Remove is
    // disabled while a delete is running.
    if (state.deleteTerminalPopup) {
        AlertDialog(
            onDismissRequest = model::resetPopups,
            title = { Text("Remove reader") },
            text = { Text("Remove ${state.terminalReaderToRemove?.name.orEmpty()} from this store?") },
            confirmButton = { ThemeButton(onClick = model::deleteTerminal, text = "Remove", enabled = !state.deleting) },
            dismissButton = { TextButton(onClick = model::resetPopups) { Text(stringResource(MR.strings.cancel)) } },
            backgroundColor = Color.White,
        )
    }
}
