package com.ralrovio.checkin.checkIn.tickets.preview

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cafe.adriel.voyager.navigator.currentOrThrow

import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestRating
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalEnableTerminalSettings
import com.ralrovio.checkin.base.LocalGoToSettings
import com.ralrovio.checkin.base.LocalLogOut
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalShowStatusAutomation
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.user.uiControls.UserMenu
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.checkIn.tickets.form.CheckInFormComposable
import com.ralrovio.checkin.checkIn.tickets.form.DeviceBannerComposable
import com.ralrovio.checkin.checkIn.tickets.form.DeviceTestManualForm
import com.ralrovio.checkin.checkIn.tickets.test.DeviceTestSkeleton
import com.ralrovio.checkin.checkIn.tickets.test.TicketsDeviceTestScreenComposable
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.gsm.client.ImeiVerification
import com.ralrovio.iosdevicetester.TestStatus
import dev.icerock.moko.resources.compose.stringResource

/**
 * This is written as an extension on the screen model, so handleTab, onTicketIdCopy, onSelectTest,
 * onAddNewTest, onRateChange and onSaveRating all resolve against the receiver. The qualified
 * this@ references further down pass its functions as callbacks.
 */
@Composable
fun TicketsDeviceTestPreviewScreenModel.TicketsDeviceTestPreviewComposable(onBack: () -> Unit) {
    val state by this.state.collectAsState()
    // "1" shows the check-in form, "2" the device test overview
    val selectedTab = remember { mutableStateOf("2") }
    // While state.showCheckinForm stays true, every recomposition forces the check-in form tab
    // back to "1". A click on tab "2" only sticks once that flag is false again.
    if (state.showCheckinForm) {
        selectedTab.value = "1"
    }

    // This one interaction source is shared by both tab headers. With indication = null neither
    // header shows a press ripple, so the tab colors are the only click feedback.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // The three vertical sections split the height by weight 1.5 : 9 : 1. Out of 11.5, that is
        // about 13% for the header, 78% for the body and 9% for the footer. Changing any one
        // weight resizes the other two.
        Row(
            modifier = Modifier.weight(1.5f).fillMaxWidth().padding(start = 40.dp, end = 36.dp, top = 45.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                Text(
                    modifier = Modifier,
                    text = stringResource(MR.strings.test_overview),
                    color = Color(0xFF434343),
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = Roboto.Bold,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(5.dp))
                // The text is limited to one line without wrapping, so the styled reminder at its
                // end is the first part cut by the ellipsis on narrow widths.
                Text(
                    modifier = Modifier,
                    text = buildAnnotatedString {
                        append(stringResource(MR.strings.here_complete_record_your_ticket))
                        // The reminder span overrides the base color and weight (W600 over 400)
                        // and the font. The 20.sp size matches the base, so both parts sit on the
                        // same line height.
                        withStyle(style = SpanStyle(
                            color = Color(0xFF434343),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.W600,
                            fontFamily = Roboto.Regular
                        )) {
                            // The leading space separates the two resources, which are appended
                            // without a separator.
                            append(" " + stringResource(MR.strings.do_not_forget_to_update_it))
                        }
                    },
                    color = Color(0xFF777777),
                    fontSize = 20.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.Light,
                    lineHeight = 25.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                val clipboardManager = LocalClipboardManager.current
                val copyFocused = remember { mutableStateOf(false) }
                // The fixed 50.dp height matches the QR image size, so the id block and the code
                // line up.
                Column(
                    modifier = Modifier.height(50.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    Row(
                        modifier = Modifier.padding(top = 6.dp)
                    ) {
                        Text(
                            modifier = Modifier,
                            text = "Ticket ID",
                            color = Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto.Regular,
                            lineHeight = 15.sp,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1
                        )
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The 40.dp box gives the 16.dp copy icon a larger hover and click target.
                        Column(
                            modifier = Modifier.onPointerEvent(eventType = PointerEventType.Enter) {
                                copyFocused.value = true
                            }.onPointerEvent(eventType = PointerEventType.Exit) {
                                copyFocused.value = false
                            }.size(40.dp)
                        ) {
                            IconButtonUI(
                                onClick = {
                                    onTicketIdCopy(state.ticket.uuid, clipboardManager)
                                },
                                svgIcon = "icons/copy-icon.svg",
                                svgHoverIcon = "icons/copy-icon-hover.svg",
                                enabled = true,
                                iconSize = 16.dp,
                                svgHoverSize = 16.dp,
                                description = stringResource(MR.strings.checkins_detail_copy_clipboard),
                                showTooltip = true,
                                iconColor = Color(0xFFF9F9F9)
                            )
                        }
                        Column {
                            Text(
                                modifier = Modifier,
                                text = "#" + state.ticket.uuid.uppercase(),
                                color = Color(0xFF434343),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto.Regular,
                                lineHeight = 20.sp,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.width(10.dp))
                // The QR image is drawn only when state.qrCode is non-null. No placeholder keeps
                // its 50.dp slot, so the header shifts when it appears.
                state.qrCode?.let { qr ->
                    Image(modifier = Modifier.size(50.dp), bitmap = qr, contentDescription = null)
                }
                Spacer(modifier = Modifier.width(18.dp))
                VerticalDividerUI(30.dp)
                Spacer(modifier = Modifier.width(18.dp))
                // currentOrThrow throws if no value has been provided for the local. This screen
                // therefore has to be composed under providers for settings, user, store,
                // organization, store count, app version, log out and bug report.
                val goToSettings = LocalGoToSettings.currentOrThrow
                val pushChangeStore = goToSettings.pushChangeStore
                val pushAccountSettings = goToSettings.pushAccountSettings
                val pushStatusSettings = goToSettings.pushStatusSettings
                val pushPrintingSettings = goToSettings.pushPrintingSettings
                // The terminal settings entry is passed as null unless LocalEnableTerminalSettings
                // is true, which leaves it out of the menu's options.
                val pushTerminalSettings = if (LocalEnableTerminalSettings.current)
                    goToSettings.pushTerminalSettings
                else null

                UserMenu(
                    user = LocalUser.currentOrThrow,
                    store = LocalStore.currentOrThrow,
                    organization = LocalOrganization.currentOrThrow,
                    totalStores = LocalTotalStores.currentOrThrow,
                    appVersion = LocalAppVersion.currentOrThrow,
                    logOut = LocalLogOut.currentOrThrow,
                    pushChangeStore = pushChangeStore,
                    pushAccountSettings = pushAccountSettings,
                    pushStatusSettings = pushStatusSettings,
                    pushPrintingSettings = pushPrintingSettings,
                    width = Dp.Unspecified,
                    height = Dp.Unspecified,
                    pushTerminalSettings = pushTerminalSettings,
                    reportBug = LocalReportBug.currentOrThrow,
                    showStatusAutomation = LocalShowStatusAutomation.current
                )
            }
        }
        Column(
            modifier = Modifier.weight(9f).fillMaxWidth().padding(start = 40.dp, end = 12.dp, top = 13.dp, bottom = 0.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        // handleTab() runs before the local tab value changes, on both tabs. Keep
                        // this order if handleTab() depends on the tab that was showing before the
                        // click.
                        handleTab()
                        selectedTab.value = "1"
                    }
                ) {
                    Row {
                        Column {
                            Surface(
                                shape = RoundedCornerShape(50),
                                color = Color.White
                            ) {
                                Text(
                                    text = "1",
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                    color = if (selectedTab.value == "1") Color(0xFF626FF5) else Color(0xFF777777),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.Regular
                                )
                            }
                        }
                        Column(
                            modifier = Modifier.padding(start = 8.dp)
                        ) {
                            Text(
                                modifier = Modifier,
                                text = stringResource(MR.strings.checkin_form),
                                color = if (selectedTab.value == "1") Color(0xFF626FF5) else Color(0xFF777777),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto.Regular,
                                lineHeight = 24.sp,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1
                            )
                        }
                    }
                    Row(
                        modifier = Modifier.padding(top = 8.dp)
                    ) {
                        // The 3.dp by 160.dp bar under each tab is the selection underline. When a
                        // tab is not selected the bar is drawn white instead of being removed, so
                        // the header height does not change between tabs.
                        Surface(
                            shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
                            contentColor = if (selectedTab.value == "1") Color(0xFF818CF7) else Color.White,
                            color = if (selectedTab.value == "1") Color(0xFF818CF7) else Color.White
                        ) {
                            Spacer(modifier = Modifier.height(3.dp).width(160.dp))
                        }
                    }
                }
                Column(
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        handleTab()
                        selectedTab.value = "2"
                    }
                ) {
                    Row {
                        Column {
                            Surface(
                                shape = RoundedCornerShape(50),
                                color = Color.White
                            ) {
                                Text(
                                    text = "2",
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                    color = if (selectedTab.value == "2") Color(0xFF626FF5) else Color(0xFF777777),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.Regular
                                )
                            }
                        }
                        Column(
                            modifier = Modifier.padding(start = 8.dp)
                        ) {
                            Text(
                                modifier = Modifier,
                                text = stringResource(MR.strings.device_test_overview),
                                color = if (selectedTab.value == "2") Color(0xFF626FF5) else Color(0xFF777777),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto.Regular,
                                lineHeight = 24.sp,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1
                            )
                        }
                    }
                    Row(
                        modifier = Modifier.padding(top = 8.dp)
                    ) {
                        Surface(
                            shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
                            contentColor = if (selectedTab.value == "2") Color(0xFF818CF7) else Color.White,
                            color = if (selectedTab.value == "2") Color(0xFF818CF7) else Color.White
                        ) {
                            Spacer(modifier = Modifier.height(3.dp).width(160.dp))
                        }
                    }
                }
            }
            // The divider has no top padding, so it sits directly under the tab underlines. Its
            // 40.dp end padding offsets the body's smaller 12.dp end padding.
            HorizontalDivider(PaddingValues(top = 0.dp, bottom = 20.dp, end = 40.dp), 1.dp)
            Row {
                Column {
                    if (selectedTab.value == "1") {
                        // The banner is given a fixed 240.dp by 721.dp size.
                        DeviceBannerComposable(state.checkIn.deviceType, state.checkIn.testType, 240.dp, 721.dp)
                    } else state.selectedTest?.let {
                        DeviceTestListComposable(
                            state.checkIn.tests,
                            it,
                            this@TicketsDeviceTestPreviewComposable::onSelectTest,
                            this@TicketsDeviceTestPreviewComposable::onAddNewTest
                        )
                    }
                }

                // While loading, the skeleton replaces the whole right-hand column, including the
                // check-in form on tab "1".
                if (state.loading) {
                    DeviceTestSkeleton()
                } else Column(
                    modifier = Modifier.padding(start = 24.dp)
                ) {
                    if (selectedTab.value == "1") {
                        // A null form leaves the tab "1" body blank. The banner on the left still
                        // renders.
                        state.checkIn.form?.let { form ->
                            Row(
                                modifier = Modifier.fillMaxSize()
                            ) {
                                CheckInFormComposable(
                                    form,
                                    state.checkIn.testType,
                                    true,
                                    null
                                )
                            }
                        }
                    }

                    // This block is keyed on state.selectedTest, not on the selected tab. The
                    // smart cast is lost through the delegated state, which is why the value is
                    // re-read with !!.
                    if (state.selectedTest != null) {
                        when (val test = state.selectedTest!!) {
                            is DeviceTest.Android -> {
                                val form = state.checkIn.form
                                // DeviceTestRating(0, 0, true, "", false) is the fallback when no
                                // rating is in state, so the screen always gets a non-null rate.
                                val rate = state.rate ?: DeviceTestRating(0, 0, true, "", false)
                                // The GSM, SIM, location, camera and Wi-Fi statuses are fixed at
                                // SUCCESS here rather than read from state. Only the info objects
                                // come from the stored test.
                                TicketsDeviceTestScreenComposable(
                                    deviceTest = test,
                                    form = form,
                                    rate = rate,
                                    gsmStatus = TestStatus.SUCCESS,
                                    simStatus = TestStatus.SUCCESS,
                                    locationEnabled = TestStatus.SUCCESS,
                                    cameraStatus = TestStatus.SUCCESS,
                                    wifiEnabled = TestStatus.SUCCESS,
                                    deviceCapabilities = test.deviceCapabilitiesInfo,
                                    deviceBattery = test.deviceBatteryStatusInfo,
                                    externalDiagnostics = test.deviceExternalDiagnosticsInfo,
                                    manualDiagnostics = test.deviceManualDiagnosticsInfo,
                                    enableManual = true,
                                    withMptTest = true,
                                    onRateChange = { onRateChange(it) },
                                    onSaveRating = { onSaveRating() }
                                )
                            }
                            is DeviceTest.IOS -> {
                                val form = state.checkIn.form
                                val rate = state.rate ?: DeviceTestRating(0, 0, true, "", false)
                                // Unlike the Android branch, iOS also receives
                                // state.partsVerificationAvailableKeys.
                                TicketsDeviceTestScreenComposable(
                                    deviceTest = test,
                                    form = form,
                                    rate = rate,
                                    gsmStatus = TestStatus.SUCCESS,
                                    simStatus = TestStatus.SUCCESS,
                                    locationEnabled = TestStatus.SUCCESS,
                                    cameraStatus = TestStatus.SUCCESS,
                                    wifiEnabled = TestStatus.SUCCESS,
                                    deviceCapabilities = test.deviceCapabilitiesInfo,
                                    deviceBattery = test.deviceBatteryStatusInfo,
                                    externalDiagnostics = test.deviceExternalDiagnosticsInfo,
                                    manualDiagnostics = test.deviceManualDiagnosticsInfo,
                                    enableManual = true,
                                    withMptTest = true,
                                    onRateChange = { onRateChange(it) },
                                    onSaveRating = { onSaveRating() },
                                    partsVerificationAvailableKeys = state.partsVerificationAvailableKeys
                                )
                            }
                            is DeviceTest.Manual -> {
                                val form = state.checkIn.form
                                // Only brands and colors come from state. Models, memory options
                                // and test type options are always empty lists, and imei
                                // verification is NONE. Colors are passed by name only, for
                                // example a color named "Black" becomes "Black".
                                DeviceTestManualForm(
                                    form = form,
                                    deviceManual = test,
                                    imeiVerification = ImeiVerification.NONE,
                                    enableManual = true,
                                    brands = state.brands,
                                    models = emptyList(),
                                    memoryOptions = emptyList(),
                                    testTypeOptions = emptyList(),
                                    deviceColors = state.colors.map { color ->
                                        color.name
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceAround
        ) {
            Row(
                modifier = Modifier.padding(start = 40.dp, end = 40.dp).fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label is upper-cased at runtime, so the string resource itself can stay in
                // normal case.
                NoBorderButton(text = stringResource(MR.strings.back).uppercase(), onClick = {
                    onBack()
                }, customColors = CustomColors(
                    color = Color.White,
                    textColor = Color(0xFF434343),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W500))
            }
        }
    }
}
