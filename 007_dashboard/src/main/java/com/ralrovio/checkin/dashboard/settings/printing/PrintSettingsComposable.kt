package com.ralrovio.checkin.dashboard.settings.printing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.model.PrinterPaperSize
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Printing: the printers found on this computer (pick and add them), the saved printers (default,
 * paper size, remove) and a test print of the selected one.
 */
@Composable
fun PrintSettingsComposable(model: PrintSettingsComponent.Model) {
    val state by model.state.subscribeAsState()
    val scope = rememberCoroutineScope()
    LaunchedEffect(model) { model.onLookPrinters() }
    Column(Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        NoBorderButton(text = stringResource(MR.strings.settings_application_back), onClick = model::onBack)
        Text("Printers found", fontSize = 18.sp, fontWeight = FontWeight.W500)
        state.foundPrinters.forEach { device ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = device in state.selectedPrinters, onCheckedChange = {
                    model.setSelectedPrinters(if (it) state.selectedPrinters + device else state.selectedPrinters - device)
                })
                Text("${device.name} (${device.manufacturer})" + if (device.connected) "" else " - not connected")
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ThemeButton(onClick = { scope.launch { model.onLookPrinters() } }, text = "Search again", isOutlined = true)
            ThemeButton(onClick = model::onSetNewPrinters, text = "Add selected", enabled = state.selectedPrinters.isNotEmpty())
        }
        Text("Saved printers", fontSize = 18.sp, fontWeight = FontWeight.W500, modifier = Modifier.padding(top = 12.dp))
        state.printers.forEach { printer ->
            Row(Modifier.clickable { model.onSetSelectedPrinter(printer) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = printer.id == state.selectedPrinter.id, onClick = { model.onSetSelectedPrinter(printer) })
                Text(printer.name + if (printer.default) " (default)" else "", modifier = Modifier.weight(1f))
                ThemeButton(onClick = { model.onRemovePrinter(printer) }, text = "Remove", isOutlined = true)
            }
        }
        val selected = state.selectedPrinter
        if (selected.id.isNotEmpty()) {
            Text("Paper size", fontWeight = FontWeight.W500)
            PrinterPaperSize.entries.forEach { size ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = selected.paperSize == size, onClick = { model.onChangeTypePrinter(size.type, size, selected.pdfSupport == true) })
                    Text(size.displayName)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ThemeButton(onClick = model::onChangeDefaultPrinter, text = "Make default", isOutlined = true)
                ThemeButton(onClick = model::onTestPrinter, text = "Test print")
                ThemeButton(onClick = model::onSaveSettings, text = "Save")
            }
        }
    }
}
