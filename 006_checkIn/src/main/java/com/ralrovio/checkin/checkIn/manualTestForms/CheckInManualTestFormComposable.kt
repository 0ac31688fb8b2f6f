package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.views.ChangeFeatureAlert
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource

private val logger = Logger("CheckManualTestForm")

@Composable
fun CheckInManualTestFormComponent.Model.checkInManualTestFormComposable() {
    // Reading the model's state through subscribeAsState makes this composable recompose whenever
    // the component publishes a new state.
    val state by this.state.subscribeAsState()
    // This flag survives recomposition. The confirmation alert at the bottom is shown only while
    // it is true.
    val showChangeFeatureAlert = remember { mutableStateOf(false) }
    // This starts as null and is filled in by the save button's onFocusRequest. Writing it causes
    // a recomposition, so the forms built before the button reports its requester get null, and
    // later builds get the real requester.
    val buttonFocus: MutableState<FocusRequester?> = remember { mutableStateOf(null) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {

        Box(
            contentAlignment = Alignment.TopStart
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Column(
                    modifier = Modifier.width(370.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        modifier = Modifier
                            .height(150.dp)
                            .fillMaxWidth()
                            .padding(start = 10.dp, top = 84.dp, end = 10.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // This upper-cases only the first character and leaves the rest unchanged,
                        // e.g. "device info" becomes "Device info". The isNotEmpty guard keeps
                        // index 0 from throwing on an empty resource, and for a one-character
                        // string substring(1) yields "".
                        var deviceInfoTitle = stringResource(MR.strings.checkins_device_info)
                        if (deviceInfoTitle.isNotEmpty()) {
                            deviceInfoTitle = (if (deviceInfoTitle[0].isLowerCase())
                                deviceInfoTitle[0].titlecase() else deviceInfoTitle[0].toString()) +
                                    deviceInfoTitle.substring(1)
                        }
                        Text(
                            text = deviceInfoTitle,
                            color = Color(0xFF434343),
                            fontSize = 30.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.Regular,
                            textAlign = TextAlign.Center,
                            lineHeight = 35.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 40.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = state.deviceBanner.svgResource(),
                            contentDescription = "",
                            modifier = Modifier
                                .height(660.dp),
                            contentScale = ContentScale.FillHeight
                        )
                    }
                }
                Column(
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        modifier = Modifier
                            .height(150.dp)
                            .fillMaxWidth()
                            .padding(top = 84.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Image(
                                painter = "icons/sheet.svg".svgResource(),
                                contentDescription = "",
                                contentScale = ContentScale.FillHeight,
                            )
                        }
                        Column(
                            modifier = Modifier.padding(start = 10.dp),
                            verticalArrangement = Arrangement.Top
                        ) {
                            var title: String
                            // Both sides go through DeviceTypes.getValue. Any device other than
                            // iPhone or Android gets the manual title. The same split is repeated
                            // for the form list and the save button text, so all three checks must
                            // change together.
                            if (DeviceTypes.getValue(state.device) != DeviceTypes.getValue(DeviceTypes.IPHONE)
                                && DeviceTypes.getValue(state.device) != DeviceTypes.getValue(DeviceTypes.ANDROID)
                            ) {
                                title = stringResource(MR.strings.checkins_device_info_title_manual)
                            } else {
                                title = stringResource(MR.strings.checkins_device_info_title_auto)
                            }
                            Text(
                                text = title,
                                color = Color(0xFF777777),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = Roboto.Light,
                                lineHeight = 19.sp,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // iPhone and Android devices get the automatic forms, everything else the manual one
                        var items: MutableList<Any> = mutableListOf()
                        // The list is rebuilt on every recomposition of this row. A state change
                        // or a newly reported button focus regenerates the form items from
                        // state.deviceManualTestDetail.
                        if (DeviceTypes.getValue(state.device) == DeviceTypes.getValue(DeviceTypes.IPHONE)) {
                            items.addAll(
                                getAutomaticInitialForm(
                                    state.deviceManualTestDetail,
                                    true,
                                    this@checkInManualTestFormComposable,
                                    buttonFocus.value
                                )
                            )
                        } else if (DeviceTypes.getValue(state.device) == DeviceTypes.getValue(DeviceTypes.ANDROID)) {
                            items.addAll(
                                getAutomaticInitialAndroidForm(
                                    state.deviceManualTestDetail,
                                    true,
                                    this@checkInManualTestFormComposable,
                                    buttonFocus.value
                                )
                            )
                        } else {
                            // Only the manual form builder takes the extra null argument. The
                            // focus requester is still passed last, as in the automatic branches.
                            items.addAll(
                                getManualTestFormV2(
                                    state.deviceManualTestDetail,
                                    true,
                                    this@checkInManualTestFormComposable,
                                    null,
                                    buttonFocus.value
                                )
                            )
                        }

                        // The box size must match the width and height given to
                        // CardUIWithScrollbar, 1085 by 721 dp. Otherwise the card is clipped or
                        // leaves a gap.
                        Box(
                            modifier = Modifier.width(1085.dp).height(721.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            CardUIWithScrollbar(
                                width = 1085.dp,
                                height = 721.dp,
                                items = items,
                                cornerRadius = 8.dp,
                                scrollbarPadding = 20.dp,
                                padding = PaddingValues(
                                    start = 54.dp,
                                    top = 16.dp,
                                    end = 54.dp
                                )
                            ) {
                            }
                        }
                    }
                }
            }
            // This row is the second child of the Box, so it is drawn over the content row.
            // Filling the Box and aligning to the bottom pins the buttons to the lower edge of the
            // screen.
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    // While loading, the spinner takes the place of both buttons. Neither back nor
                    // save can be pressed until loading ends.
                    if (state.loading) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            LoadingComposableUI()
                        }
                    } else {
                        Column(
                            modifier = Modifier
                                .width(170.dp)
                                .padding(start = 50.dp),
                            verticalArrangement = Arrangement.Top
                        ) {
                            val back = stringResource(MR.strings.checkins_device_info_back)
                            // Back does not navigate directly. It only raises the confirmation
                            // alert, and onBack runs from the alert's confirm action. The lambda
                            // needs no remember key because it touches only the remembered flag.
                            NoBorderButton(
                                text = back,
                                onClick = remember {
                                    {
                                        showChangeFeatureAlert.value = true
                                    }
                                },
                                colors = CustomColors(
                                    backgroundColor = Color.White,
                                    textColor = Color(0xFF434343),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.W500,
                                    lineHeight = 26.sp
                                )
                            )
                        }

                        Column(
                            modifier = Modifier
                                .width(150.dp)
                                .padding(end = 35.dp),
                            verticalArrangement = Arrangement.Top
                        ) {
                            var buttonText: String

                            if (DeviceTypes.getValue(state.device) != DeviceTypes.getValue(DeviceTypes.IPHONE)
                                && DeviceTypes.getValue(state.device) != DeviceTypes.getValue(DeviceTypes.ANDROID)
                            ) {
                                // replaceFirstChar leaves an empty string as it is. The manual
                                // flow ends here with "finish", while the automatic flows
                                // "continue".
                                buttonText =
                                    stringResource(MR.strings.checkins_device_info_finish)
                                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                            } else {
                                buttonText =
                                    stringResource(MR.strings.checkins_device_info_continue)
                                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                            }
                            // Saving is enabled only while state.allowSaveTest is true. The
                            // onClick lambda is keyed on the model, so a new model instance gets a
                            // fresh callback instead of one bound to the old model.
                            ThemeButton(
                                text = buttonText,
                                enabled = state.allowSaveTest,
                                onClick = remember(this@checkInManualTestFormComposable) {
                                    { this@checkInManualTestFormComposable.onSaveManualTest() }
                                },
                                onFocusRequest = remember {
                                    { focusRequester: FocusRequester -> buttonFocus.value = focusRequester }
                                },
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
    // The alert is composed after the main Column, so it appears above it. Confirming calls onBack
    // before clearing the flag, while dismissing only clears the flag and stays on this screen.
    if (showChangeFeatureAlert.value) {
        ChangeFeatureAlert(
            item = remember(this) { { onBack(); showChangeFeatureAlert.value = false } },
            onDismiss = remember { { showChangeFeatureAlert.value = false } }
        )
    }
}
