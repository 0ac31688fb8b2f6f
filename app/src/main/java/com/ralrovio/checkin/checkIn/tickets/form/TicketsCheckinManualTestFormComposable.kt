/*
 * Renders one ticket's manual test form from the screen model's state flow. It shows a loading
 * view until the state is ready. Every edit builds a copy of state.manualTest with one property
 * changed and sends it to model.onFormChange; the new state then flows back in and recomposes the
 * fields. Brand and model use a filter-then-pick cycle. Typing narrows a suggestion list through
 * the model. Picking a brand clears the model fields and requests that brand's models. Picking a
 * model stores its details and loads its colours. The field area scrolls between a fixed header
 * and a fixed button row.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.gsm.client.ImeiVerification
import dev.icerock.moko.resources.StringResource
import dev.icerock.moko.resources.compose.stringResource

// The manual test form of one ticket check-in: IMEI (with the GSM lookup), brand and model from the
// catalogue, colour, issues, battery and comments; Finish saves the test through the screen model.
@Composable
fun TicketsCheckinManualTestFormComposable(model: TicketsCheckinManualTestFormScreenModel, onBack: () -> Unit) {
    // Recomposes on each emission. Callbacks copy from the test captured in the latest
    // composition, so each edit starts from the form as it was last shown.
    val state by model.state.collectAsState()
    val test = state.manualTest
    // While loading, the rest of the form is not composed at all.
    if (state.loading) {
        LoadingComposableUI()
        return
    }
    Column(Modifier.fillMaxSize().padding(40.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The ticket's uuid is shown upper-cased after a "#". Tapping it calls onCopyId.
            Text("#" + state.ticket.uuid.uppercase(), fontSize = 20.sp, fontWeight = FontWeight.W500,
                modifier = Modifier.clickable { model.onCopyId() })
            // The QR image appears only once the state carries one.
            state.qrCode?.let { Image(it, contentDescription = null, modifier = Modifier.size(50.dp).padding(start = 10.dp)) }
        }
        // weight(1f) gives the fields the height left between the header and the buttons. The
        // fields scroll inside that space, so Back and Finish stay visible.
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This is the only onFormChange call here that passes true as the second argument.
                FormField(MR.strings.checkins_device_manual_imei_sn, test.deviceId) { model.onFormChange(test.copy(deviceId = it), true) }
                // A null deviceId is searched as "". The button is disabled while the id is null
                // or blank.
                IconButton(onClick = { model.onRunImei(test.deviceId.orEmpty()) }, enabled = !test.deviceId.isNullOrBlank()) {
                    Icon(Icons.Default.Search, contentDescription = null)
                }
                // The verification result is shown by its enum name unless it is NONE.
                if (state.imeiVerified != ImeiVerification.NONE) Text(state.imeiVerified.name)
            }
            // Typing stores the brand text and refilters the suggestions with the same text.
            FormField(MR.strings.checkins_device_manual_device_brand, test.deviceBrand) {
                model.onFormChange(test.copy(deviceBrand = it))
                model.onBrandFilter(it)
            }
            Options(state.deviceFilterBrands.map { it.name }) { name ->
                val brand = state.deviceFilterBrands.first { it.name == name }
                // A new brand invalidates the old model and its details, so both are cleared.
                model.onFormChange(test.copy(deviceBrand = brand.name, deviceModel = null, deviceDetail = null))
                // The brand suggestions are hidden before that brand's models are requested.
                model.onClearBrandFilter()
                model.onGetModels(brand)
            }
            // Typing stores the model text and refilters the model suggestions.
            FormField(MR.strings.checkins_device_manual_device_model, test.deviceModel) {
                model.onFormChange(test.copy(deviceModel = it))
                model.onModelFilter(it)
            }
            // The picked name is matched back to its model entry. The first entry with that name
            // wins.
            Options(state.deviceFilterModels.map { it.name }) { name ->
                val deviceModel = state.deviceFilterModels.first { it.name == name }
                // Both the display name and the full model entry are kept, and that entry's colour
                // list is offered next.
                model.onFormChange(test.copy(deviceModel = deviceModel.name, deviceDetail = deviceModel))
                model.onSetColors(deviceModel.colors)
                model.onClearFilter()
            }
            FormField(MR.strings.checkins_device_manual_device_color, test.deviceColor) { model.onFormChange(test.copy(deviceColor = it)) }
            // A picked colour is written into the field as its text, replacing anything typed
            // there.
            Options(state.colors) { model.onFormChange(test.copy(deviceColor = it)) }
            FormField(MR.strings.checkins_device_manual_list_all_issues, test.deviceIssues) { model.onFormChange(test.copy(deviceIssues = it)) }
            FormField(MR.strings.checkins_device_manual_range_of_battery, test.deviceBatteryRange) { model.onFormChange(test.copy(deviceBatteryRange = it)) }
            // The description field appears only for OTHER devices.
            if (test.deviceType == DeviceTypes.OTHER) {
                FormField(MR.strings.checkins_device_manual_other_brand, test.deviceDescription) { model.onFormChange(test.copy(deviceDescription = it)) }
            }
            FormField(MR.strings.checkins_device_manual_additional_comments, test.comments) { model.onFormChange(test.copy(comments = it)) }
        }
        // Back sits at the left and Finish at the right.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            OutlinedButton(onClick = onBack) { Text(stringResource(MR.strings.back)) }
            // Finish is disabled while a save is running, so a second press cannot start another
            // save until saving becomes false.
            ThemeButton(
                text = stringResource(MR.strings.checkins_device_info_finish),
                enabled = state.allowSaveTest && !state.saving,
                onClick = { model.onFinishForm() },
            )
        }
    }
}

/**
 * A null value shows as empty. The field takes 60% of the width, matching the suggestion lists
 * under it.
 */
@Composable
private fun FormField(label: StringResource, value: String?, onChange: (String) -> Unit) =
    OutlinedTextField(
        value = value.orEmpty(),
        onValueChange = onChange,
        label = { Text(stringResource(label)) },
        singleLine = true,
        modifier = Modifier.padding(vertical = 6.dp).fillMaxWidth(0.6f),
    )

// Choices shown under a field while there are any; picking one hands its text to [onPick].
@Composable
private fun Options(options: List<String>, onPick: (String) -> Unit) {
    // With no suggestions, nothing is composed and no space is taken.
    if (options.isEmpty()) return
    // The list is capped at 160dp high and scrolls inside that height.
    LazyColumn(Modifier.heightIn(max = 160.dp).fillMaxWidth(0.6f)) {
        // The click is placed before the padding, so the whole padded row is the touch target.
        items(options) { Text(it, Modifier.fillMaxWidth().clickable { onPick(it) }.padding(8.dp)) }
    }
}
