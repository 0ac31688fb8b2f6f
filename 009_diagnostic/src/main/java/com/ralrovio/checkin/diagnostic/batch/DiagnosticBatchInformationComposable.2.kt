package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.diagnostic.views.BatchFormUI
import com.ralrovio.checkin.diagnostic.views.DeviceAutomationsSettings
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch

import dev.icerock.moko.resources.compose.stringResource

// Lays out the batch information screen.
@Composable
fun DiagnosticBatchInformationComponent.Model.BatchInformation(
    onFocusRequester: (focusRequester: FocusRequester) -> Unit,
    onDeviceAutomationsChange: (DeviceAutomations) -> Unit
) {
    // Converts the component's state into Compose state, so this screen recomposes whenever the
    // model publishes a new value.
    val state2 = state.subscribeAsState()

    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White), verticalArrangement = Arrangement.SpaceBetween
    ) {

        Row(
            Modifier.fillMaxWidth(),
            Arrangement.SpaceBetween,
            Alignment.Top
        ) {
            Column {
                Row(
                    Modifier.padding(start = 83.dp, end = 36.dp, top = 45.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The height is fixed and FillHeight scales the width to match, which keeps
                    // the image's aspect ratio.
                    Image(
                        painter = svgResource("images/cursor.png"),
                        contentDescription = "",
                        modifier = Modifier
                            .height(42.dp),
                        contentScale = ContentScale.FillHeight
                    )
                    Text(
                        text = stringResource(MR.strings.diagnostic_batch_info),
                        color = Color(0xFF434343),
                        fontSize = 27.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.regular,
                        lineHeight = 24.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Row(
                    Modifier.padding(start = 102.dp, top = 5.dp)
                ) {
                    Text(
                        text = stringResource(MR.strings.diagnostic_batch_info_help),
                        color = Color(0xFF777777),
                        fontSize = 19.sp,
                        fontFamily = Roboto.regular,
                        lineHeight = 24.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

            }
        }

        // A Box lets the form, the bottom-right button column and the optional blocking overlay
        // share one area and stack in declaration order.
        Box(modifier = Modifier.fillMaxSize()) {

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 102.dp, end = 95.dp, top = 62.dp),
                Arrangement.SpaceBetween, Alignment.CenterVertically
            ) {
                Column(
                    Modifier
                        .width(600.dp)
                ) {

                    // Every status other than FAIL counts as a valid PO number, so only an
                    // explicit failure marks the field.
                    BatchFormUI(
                        state2.value.deviceBatch,
                        state2.value.poNumberIsValid != ErrorStatus.FAIL,
                        onFocusRequester
                    ) {
                        onDeviceAutomationChange(it)
                    }

                    // device automations for the batch
                    DeviceAutomationsSettings(
                        automationSettings = state2.value.deviceAutomationsForBatch,
                        onDeviceAutomationChange = { onDeviceAutomationsChange(it) }
                    )
                }
            }

            // Aligned to the Box's bottom-end corner on its own, so the image and button stay in
            // the corner no matter how tall the form gets.
            Column(
                Modifier
                    .padding(end = 52.dp, bottom = 36.dp)
                    .align(Alignment.BottomEnd),
                horizontalAlignment = Alignment.End
            ) {
                Image(
                    painter = svgResource("images/batchesBox.png"),
                    contentDescription = "",
                    modifier = Modifier.height(225.dp),
                    contentScale = ContentScale.FillHeight
                )

                Spacer(Modifier.height(100.dp))

                // The button is enabled only while the state's enableSaveBatch flag is set.
                // Pressing it hands the save to the model.
                ThemeButton(
                    {
                        onSaveBatch()
                    }, stringResource(MR.strings.login_sign_in_continue),
                    state2.value.enableSaveBatch,
                    modifier = Modifier
                        .padding(end = 20.dp)
                )

            }


            // disable user interaction if vendor is not registered
            if (state2.value.vendorId <= 0) {
                // Any vendorId of zero or below, not only zero, counts as unregistered.
                Row(
                    Modifier
                        .fillMaxSize()
                ) {
                    // Material Surface blocks touches from reaching what lies behind it, and this
                    // one is drawn last in the Box, so it sits above the form and the save button.
                    // Alpha 0.5 keeps the screen visible but dimmed.
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .alpha(0.5f),
                        color = Color.White,
                        contentColor = Color.White
                    ) {
                    }
                }
            }

        }

    }
}
