/*
 * Builds the printing settings screen from the component's observed state and turns every click
 * into a call on the model, which holds all printer data. When the screen is first composed for a
 * model, it asks the model to look for printers. Checkboxes on the found devices send back the
 * whole selection, and "Add selected" asks the model to add that set. Saved printers are picked by
 * id, and the role, paper size, switches and buttons appear only for a selected printer with a
 * non-empty id. The receipt policy row and its dialog both read storePrinterSettings, which may be
 * null.
 */
package com.ralrovio.checkin.dashboard.settings.printing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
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
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.PrinterType
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Printing: the printers found on this computer (pick and add them), the saved printers (role,
 * paper size, what prints after a check-in, default, remove), a test print of the selected one and
 * the store's receipt policy.
 */
@Composable
fun PrintSettingsComposable(model: PrintSettingsComponent.Model) {
    // The by delegate reads the current State on each use, so every read below sees this
    // composition's value, and a state change recomposes the screen.
    val state by model.state.subscribeAsState()
    val scope = rememberCoroutineScope()
    val policy = state.storePrinterSettings
    // The effect is keyed on model, so the search runs when the screen first appears and again
    // only if a different model is passed in. Recompositions do not repeat it.
    LaunchedEffect(model) { model.onLookPrinters() }
    Column(Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        NoBorderButton(text = stringResource(MR.strings.settings_application_back), onClick = model::onBack)
        Text("Printers found", fontSize = 18.sp, fontWeight = FontWeight.W500)
        state.foundPrinters.forEach { device ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The selection lives in the state, not here. Each toggle sends the whole new
                // collection with the device added or removed. Example: with {A} selected,
                // checking B sends {A, B}, and unchecking A then sends {B}.
                Checkbox(checked = device in state.selectedPrinters, onCheckedChange = {
                    model.setSelectedPrinters(if (it) state.selectedPrinters + device else state.selectedPrinters - device)
                })
                // A device whose connected is false gets " - not connected" appended. Example: "P1
                // (M) - not connected".
                Text("${device.name} (${device.manufacturer})" + if (device.connected) "" else " - not connected")
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The same search runs again inside a coroutine of this composition's scope, so the
            // click handler returns at once.
            ThemeButton(onClick = { scope.launch { model.onLookPrinters() } }, text = "Search again", isOutlined = true)
            // The button is disabled while the selection is empty, so adding is only requested
            // with at least one device.
            ThemeButton(onClick = model::onSetNewPrinters, text = "Add selected", enabled = state.selectedPrinters.isNotEmpty())
        }
        Text("Saved printers", fontSize = 18.sp, fontWeight = FontWeight.W500, modifier = Modifier.padding(top = 12.dp))
        state.printers.forEach { printer ->
            Row(Modifier.clickable { model.onSetSelectedPrinter(printer) }, verticalAlignment = Alignment.CenterVertically) {
                // Matching is by id, so the radio stays on the saved entry even when the model
                // holds a changed copy with the same id.
                RadioButton(selected = printer.id == state.selectedPrinter.id, onClick = { model.onSetSelectedPrinter(printer) })
                Text(printer.name + if (printer.default) " (default)" else "", modifier = Modifier.weight(1f))
                ThemeButton(onClick = { model.onRemovePrinter(printer) }, text = "Remove", isOutlined = true)
            }
        }
        val selected = state.selectedPrinter
        // Everything below edits the selected printer, so it stays hidden until the model holds
        // one with a non-empty id.
        if (selected.id.isNotEmpty()) {
            Text("Prints", fontWeight = FontWeight.W500)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Picking a role also resets the paper size to the first PrinterPaperSize entry of
                // that type, and first needs at least one such entry. pdfSupport == true turns a
                // null into false.
                listOf(PrinterType.LABEL to "Labels", PrinterType.TICKET to "Receipts", PrinterType.PDF to "PDF documents").forEach { (type, name) ->
                    RadioButton(selected = selected.type == type, onClick = {
                        model.onChangeTypePrinter(type, PrinterPaperSize.entries.first { it.type == type }, selected.pdfSupport == true)
                    })
                    Text(name, modifier = Modifier.padding(end = 16.dp))
                }
            }
            // The size list below comes from a filter on the selected type, so it is empty for a
            // type that has no sizes.
            if (selected.type != PrinterType.NONE) Text("Paper size", fontWeight = FontWeight.W500)
            PrinterPaperSize.entries.filter { it.type == selected.type }.forEach { size ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Choosing a size sends the size's own type with it, so type and size stay
                    // consistent.
                    RadioButton(selected = selected.paperSize == size, onClick = { model.onChangeTypePrinter(size.type, size, selected.pdfSupport == true) })
                    Text(size.displayName)
                }
            }
            // Which switches appear depends on the role: label printers get three, receipt
            // printers one, and other types none. Each change passes setPrinter a copy with one
            // field replaced.
            if (selected.type == PrinterType.LABEL) {
                PrinterOption("Print a label after each check-in", selected.printAfterCheckIn) { model.setPrinter(selected.copy(printAfterCheckIn = it)) }
                PrinterOption("Include the device password", selected.includePassword) { model.setPrinter(selected.copy(includePassword = it)) }
                PrinterOption("Include the issues found", selected.includeIssues) { model.setPrinter(selected.copy(includeIssues = it)) }
            }
            if (selected.type == PrinterType.TICKET) {
                PrinterOption("Print the device identifier after each check-in", selected.printDeviceIdentifier) { model.setPrinter(selected.copy(printDeviceIdentifier = it)) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ThemeButton(onClick = model::onChangeDefaultPrinter, text = "Make default", isOutlined = true)
                // Receipt printers use a separate test call, and every other type uses
                // onTestPrinter.
                ThemeButton(onClick = if (selected.type == PrinterType.TICKET) model::onTestReceiptPrinter else model::onTestPrinter, text = "Test print")
                ThemeButton(onClick = model::onSaveSettings, text = "Save")
            }
        }
        Text("Receipt policy", fontSize = 18.sp, fontWeight = FontWeight.W500, modifier = Modifier.padding(top = 12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Turning it on opens the policy text; turning it off is saved at once.
            Checkbox(checked = policy?.policyContent == true, onCheckedChange = {
                model.onChangePolicyContentCheckBox(it)
                if (!it) model.onSavePrinterSettings()
            })
            Text("Print the store's policy on receipts", modifier = Modifier.padding(end = 16.dp))
            // Editing is enabled only while the policy is on, and a null storePrinterSettings
            // counts as off.
            TextButton(onClick = model::onShowPolicyContentModal, enabled = policy?.policyContent == true) { Text("Edit policy") }
        }
    }
    // The dialog needs both the flag and non-null settings, so policy is used inside without null
    // checks. Cancel and an outside dismiss both pass false to onClosePolicyContentModal, and each
    // keystroke sends a copy with the new policyText.
    if (state.showPolicyContentModal && policy != null) {
        AlertDialog(
            onDismissRequest = { model.onClosePolicyContentModal(false) },
            title = { Text("Receipt policy") },
            text = {
                ThemeTextField(value = policy.policyText, onValueChange = { model.onChangePolicyContent(policy.copy(policyText = it)) },
                    label = "Policy printed on receipts", height = 160.dp, singleLine = false)
            },
            confirmButton = { ThemeButton(onClick = model::onSavePrinterSettings, text = "Save") },
            dismissButton = { TextButton(onClick = { model.onClosePolicyContentModal(false) }) { Text(stringResource(MR.strings.cancel)) } },
            backgroundColor = Color.White,
        )
    }
}

/** One switch of the selected printer (unset counts as off). */
@Composable
private fun PrinterOption(text: String, checked: Boolean?, onChange: (Boolean) -> Unit) = Row(verticalAlignment = Alignment.CenterVertically) {
    // checked == true maps null to off, and each change is passed to onChange as it comes.
    Switch(checked = checked == true, onCheckedChange = onChange)
    Text(text)
}
