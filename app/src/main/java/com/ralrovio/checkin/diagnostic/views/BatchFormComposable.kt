/*
 * Renders a batch entry form and an automations checkbox panel in Compose, and reports every edit
 * to the caller as a complete new object. BatchFormUI edits a working copy of the batch by copying
 * it with the changed field, then hands that copy to onBatchChange. Each validated field keeps a
 * validity flag that only starts reacting once the user has edited it. Both date fields call
 * validateDates, which updates a shared flag that swaps an error row for a spacer.
 * DeviceAutomationsSettings keeps three nullable toggles and, on each click, rebuilds a whole
 * DeviceAutomations from all three plus the original batchId.
 */
package com.ralrovio.checkin.diagnostic.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.CheckboxUI
import com.ralrovio.checkin.base.uiControls.ThemeDateField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun BatchFormUI(
    deviceBatch: DeviceBatch,
    poNotDuplicated: Boolean,
    onFocusRequester: ((FocusRequester) -> Unit)? = null,
    onBatchChange: (DeviceBatch) -> Unit
) {
    // Not wrapped in remember, so every recomposition rebuilds this from deviceBatch; an edit
    // survives only through the batch the caller passes back in after onBatchChange.
    val batchState = mutableStateOf(deviceBatch)
    // Validity flags start true, so no field shows an error before the user has touched it.
    val poValid = remember { mutableStateOf(true) }
    val deviceNumberValid = remember { mutableStateOf(true) }
    // These gates stay false until the matching field is edited, so onValidate results that arrive
    // earlier are ignored and cannot mark an untouched field invalid.
    val validatePo = remember { mutableStateOf(false) }
    val validateDeviceNumber = remember { mutableStateOf(false) }
    val validDates = remember { mutableStateOf(true) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = 16.dp).width(380.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Either a duplicate PO (poNotDuplicated false) or a failed validation flags the
            // field. If only the duplicate check fails, poValid is still true, so the message
            // shown is the po_valid string rather than po_invalid.
            ThemeTextField(
                value = batchState.value.poNumber,
                maxLength = 20,
                onValueChange = { newValue ->
                    batchState.value = batchState.value.copy(poNumber = newValue)
                    validatePo.value = true
                    onBatchChange(batchState.value)
                },
                label = stringResource(MR.strings.diagnostic_batch_form_po_number) + "*",
                isError = !poNotDuplicated || !poValid.value,
                errorMessage = if (poValid.value) {
                    "* " + stringResource(MR.strings.diagnostic_batch_form_po_valid)
                } else {
                    "* " + stringResource(MR.strings.diagnostic_batch_form_po_invalid)
                },
                onValidate = { status ->
                    if (validatePo.value) {
                        // Only a FAIL status marks the PO invalid; any other status clears an
                        // earlier error.
                        poValid.value = (status != ErrorStatus.FAIL)
                    }
                },
            )
        }
        Row(
            modifier = Modifier.padding(bottom = 16.dp).width(380.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Tracking number is optional and has no validation gate or error state, so it only
            // copies the text and reports it.
            ThemeTextField(
                value = batchState.value.trackingNumber,
                onValueChange = { newValue ->
                    batchState.value = batchState.value.copy(trackingNumber = newValue)
                    onBatchChange(batchState.value)
                },
                label = stringResource(MR.strings.diagnostic_batch_form_tracking_number),
                maxLength = 20,
            )
        }
        Row(
            modifier = Modifier.padding(bottom = 16.dp).width(380.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Reads the date from deviceBatch rather than batchState; the two hold the same value
            // after each recomposition because batchState is rebuilt from deviceBatch.
            ThemeDateField(
                value = deviceBatch.purchaseDate,
                label = stringResource(MR.strings.diagnostic_batch_form_purchase_date) + "*",
                height = 30.dp,
                padding = 0.dp,
                resetText = stringResource(MR.strings.diagnostic_batch_form_purchase_date_reset),
                onValueChange = { newDate ->
                    batchState.value = batchState.value.copy(purchaseDate = newDate)
                    onBatchChange(batchState.value)
                    validateDates(batchState, validDates)
                })
        }
        Row(
            modifier = Modifier.padding(bottom = 16.dp).width(380.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ThemeDateField(
                value = deviceBatch.arrivalDate,
                label = stringResource(MR.strings.diagnostic_batch_form_arrival_date),
                height = 30.dp,
                padding = 0.dp,
                resetText = stringResource(MR.strings.diagnostic_batch_form_arrival_date_reset),
                onValueChange = { newDate ->
                    batchState.value = batchState.value.copy(arrivalDate = newDate)
                    onBatchChange(batchState.value)
                    validateDates(batchState, validDates)
                })
        }
        // One shared error line covers both date fields, because the rule concerns the pair and
        // not either date alone.
        if (!validDates.value) {
            Row(
                modifier = Modifier.padding(5.dp).width(380.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "* " + stringResource(MR.strings.diagnostic_batch_form_date_invalid),
                    color = Color.Red,
                    fontSize = 12.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.bold,
                    overflow = TextOverflow.Ellipsis
                )
            }
        } else {
            // Fills the place of the error row while the dates are valid.
            Spacer(modifier = Modifier.height(15.dp))
        }
        Row(
            modifier = Modifier.padding(bottom = 16.dp).width(210.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ThemeTextField(
                value = if (batchState.value.purchasedNumber > 0) batchState.value.purchasedNumber.toString() else "",
                onValueChange = { newValue ->
                    val newQty: Int = if (newValue.isBlank()) 0 else newValue.toInt()
                    batchState.value = batchState.value.copy(purchasedNumber = newQty)
                    validateDeviceNumber.value = true
                    onBatchChange(batchState.value)
                },
                label = stringResource(MR.strings.diagnostic_batch_form_devices_num) + "*",
                isError = !deviceNumberValid.value,
                errorMessage = "*" + stringResource(MR.strings.diagnostic_batch_form_devices_num_error),
                keyboardType = KeyboardType.Number,
                maxLength = 5,
                onValidate = { status ->
                    if (validateDeviceNumber.value) {
                        // Any status other than FAIL marks the count valid; results are ignored
                        // until the user has edited the count.
                        deviceNumberValid.value = status != ErrorStatus.FAIL
                    }
                })
        }
    }
}

/**
 * The three toggles are remembered without keys, so they keep their first values even if a
 * different deviceAutomations is passed in later.
 */
@Composable
fun DeviceAutomationsSettings(
    deviceAutomations: DeviceAutomations?,
    onChange: (DeviceAutomations) -> Unit
) {

    // A null deviceAutomations leaves all three toggles null, and each one renders unchecked.
    val printAfterDiagnostic = remember { mutableStateOf(deviceAutomations?.printAfterDiagnostic) }
    val startSleepWhenConnected =
        remember { mutableStateOf(deviceAutomations?.activateWhenConnect) }
    val factoryResetAfterDiagnostic =
        remember { mutableStateOf(deviceAutomations?.factoryResetAfterDiagnostic) }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.Top),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(MR.strings.automations),
            style = TextStyle(
                color = Color(0xFF434343),
                fontSize = 17.sp,
                fontWeight = FontWeight(500)
            )
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp, alignment = Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CheckboxUI(
                checked = printAfterDiagnostic.value == true,
                onCheckedChange = {
                    printAfterDiagnostic.value = !(printAfterDiagnostic.value ?: false)
                    onChange(
                        DeviceAutomations(
                            deviceAutomations?.batchId,
                            printAfterDiagnostic.value,
                            startSleepWhenConnected.value,
                            factoryResetAfterDiagnostic.value
                        )
                    )
                }
            )
            Text(
                text = stringResource(MR.strings.automations_print_label_option),
                style = TextStyle(
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontWeight = FontWeight(400)
                )
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp, alignment = Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CheckboxUI(
                checked = factoryResetAfterDiagnostic.value == true,
                onCheckedChange = {
                    factoryResetAfterDiagnostic.value =
                        !(factoryResetAfterDiagnostic.value ?: false)
                    onChange(
                        DeviceAutomations(
                            deviceAutomations?.batchId,
                            printAfterDiagnostic.value,
                            startSleepWhenConnected.value,
                            factoryResetAfterDiagnostic.value
                        )
                    )
                }
            )
            Text(
                text = stringResource(MR.strings.automations_factory_reset_option),
                style = TextStyle(
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontWeight = FontWeight(400)
                )
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp, alignment = Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This row toggles startSleepWhenConnected, which was seeded from activateWhenConnect
            // and is sent back in that same third position.
            CheckboxUI(
                checked = startSleepWhenConnected.value == true,
                onCheckedChange = {
                    startSleepWhenConnected.value = !(startSleepWhenConnected.value ?: false)
                    onChange(
                        DeviceAutomations(
                            deviceAutomations?.batchId,
                            printAfterDiagnostic.value,
                            startSleepWhenConnected.value,
                            factoryResetAfterDiagnostic.value
                        )
                    )
                }
            )
            Text(
                text = stringResource(MR.strings.automations_skip_activation_option),
                style = TextStyle(
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontWeight = FontWeight(400)
                )
            )
        }
    }
}


// Dates are invalid only when both are set and the purchase date is after the arrival date.
private fun validateDates(
    batchState: MutableState<DeviceBatch>,
    validDates: MutableState<Boolean>
) {
    // Starts as valid, so a batch with one or both dates missing passes the check.
    var validBatchDates = true
    if ((batchState.value.arrivalDate != null)
        && (batchState.value.purchaseDate != null)
        && (batchState.value.purchaseDate!! > batchState.value.arrivalDate!!)
    ) {
        validBatchDates = false
    }
    // The flag is written on every call, so an error clears as soon as the dates are fixed or one
    // of them is removed.
    validDates.value = validBatchDates
}
