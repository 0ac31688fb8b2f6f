package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ImeiHistoryAlertComposable
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Clock

/**
 * Draws one row holding the IMEI/SN label, the input field, and a status area. Every model access
 * is null-safe, so a null model still renders the row, with inert callbacks.
 */
@Composable
fun checkInManualTestFormImeiCheckComposable(
    imei: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Passed to the text field as isFocused. The label colour reads it, so the label shows the
    // accent colour only while this is true.
    val imeiIsFocused = remember { mutableStateOf(false) }
    var showModal by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.width(width = 175.dp)) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_imei_slash_sn)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                fontWeight = FontWeight.Normal,
                fontSize = 15.sp,
                color = if (imeiIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontFamily = Roboto.regular,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 18.sp,
            )
        }
        // Width is applied before padding, so the 31dp start padding sits inside the 360dp,
        // leaving 329dp for the field.
        Column(modifier = Modifier.width(width = 360.dp)
            .padding(start = 31.dp),
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
            ) {
                    ImeiTextFieldComposable(
                        enabled = enabled,
                        imei = imei,
                        manualTest = manualTest,
                        model = model,
                        imeiFocus = imeiFocus,
                        isFocused = imeiIsFocused,
                        onValueChanged = { model?.onImeiChanged(it) },
                        imeFocusNext = if (manualTest.isFrontMicBackMic) {
                            model?.sr1FocusRequester
                        } else {
                            model?.tcFocusRequester
                        }
                    )
            }
        }
        Column(modifier = Modifier.padding(start = 20.dp)) {
            // When disabled, this column stays empty: no passed badge and no run button.
            if (enabled) {
                // Compared with true because the chain is nullable. A null model, state or
                // imeiVerified falls through to the run button.
                if (model?.state?.value?.imeiVerified == true) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFFAFAFB),
                        contentColor = Color(0xFFFAFAFB),
                        elevation = 0.dp
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            IconButton(
                                onClick = { },
                                modifier = Modifier.size(width = 44.dp, height = 44.dp)
                            ) {
                                Icon(
                                    painter = painterResource(MR.images.icon_ok),
                                    contentDescription = stringResource(MR.strings.diagnostic_test_status_passed),
                                    tint = Color(0xFF41ebc0),
                                )
                            }
                            Column(
                                modifier = Modifier.width(IntrinsicSize.Min),
                                verticalArrangement = Arrangement.Center
                            ) {
                                Text(
                                    text = stringResource(MR.strings.diagnostic_test_status_passed)
                                        .replaceFirstChar { it.uppercaseChar() },
                                    modifier = Modifier.padding(start = 24.dp, end = 24.dp),
                                    fontWeight = FontWeight.W600,
                                    fontSize = 13.sp,
                                    color = Color(0xFF3D4453),
                                    fontFamily = Roboto.medium,
                                    lineHeight = 15.sp,
                                    softWrap = true,
                                )
                            }
                            Column(modifier = Modifier.padding(end = 12.dp)) {
                                IconButton(
                                    onClick = { },
                                    modifier = Modifier.size(width = 44.dp, height = 44.dp)
                                ) {
                                    Icon(
                                        painter = painterResource(MR.images.ic_timeline_history),
                                        contentDescription = null,
                                        tint = Color(0xFF707A8C),
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Running passes the current imei text, not a trimmed or validated copy.
                    ThemeButton(
                        onClick = { model?.onRunImei(imei) },
                        label = stringResource(MR.strings.diagnostic_manual_test_imei_run)
                            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                        enabled = imei.length >= 15,
                        height = 44.dp
                    )
                }
            }
        }
    }
    // The history alert is drawn only while showModal is true. Its onClose resets the flag.
    if (showModal) {
        // Missing state falls back to status "CLEAN", an empty history, and the current instant as
        // the order date.
        ImeiHistoryAlertComposable(
            imei = imei,
            imeiStatus = model?.state?.value?.imeiStatus ?: "CLEAN",
            imeiHistory = model?.state?.value?.imeiHistory ?: emptyList(),
            onClose = { showModal = false },
            orderDate = model?.state?.value?.checkIn?.created ?: Clock.System.now()
        )
    }
}
