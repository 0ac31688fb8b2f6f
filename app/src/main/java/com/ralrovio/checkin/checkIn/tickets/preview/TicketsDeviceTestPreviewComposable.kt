/*
 * Builds the preview screen for a check-in ticket: a header with the ticket id, copy button, QR
 * code and user menu, a two-tab body, and a footer with a back button. The screen function is an
 * extension on TicketsDeviceTestPreviewScreenModel. It reads the model's state flow and sends
 * every user action back through model methods: handleTab, copying, selecting or adding a test,
 * and changing or saving a rating. Tab "1" pairs a device banner with the check-in form. Tab "2"
 * pairs a list of the ticket's device tests with a detail view chosen by the kind of the selected
 * test. There are two list layouts: a bordered list of dated entries built from
 * DeviceTestListContent, deviceTestItem and DeviceTestItem, and a fixed-size card list with a test
 * count; in the bordered list each entry keeps its own hover flag, written and read through
 * setFocused and isFocused.
 */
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
import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.ralrovio.checkin.base.compose.svgResource
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.base.util.debouncedClick
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.base.formatLongV2

/**
 * Draws the whole preview as one Column split by weights 1.5, 9 and 1. Of the 11.5 shares, the
 * header gets about 13 percent of the height, the body about 78 percent and the footer about 9
 * percent. Everything drawn comes from the collected state, every action goes back through a
 * method of the receiver model, and onBack is called only by the footer button.
 */
@Composable
fun TicketsDeviceTestPreviewScreenModel.TicketsDeviceTestPreviewComposable(onBack: () -> Unit) {
    // collectAsState subscribes to the model's state flow, so each new state value recomposes this
    // screen and everything below reads the latest snapshot.
    val state by this.state.collectAsState()
    // "1" shows the check-in form, "2" the device test overview
    val selectedTab = remember { mutableStateOf("2") }
    // This check runs on every recomposition, so while showCheckinForm is true the tab value is
    // written back to "1" each time and tab "1" is what gets drawn. Once the flag is false, the
    // remembered value is whatever tab was last clicked, starting from "2".
    if (state.showCheckinForm) {
        selectedTab.value = "1"
    }

    // Both tab headers share this one interaction source; with indication = null no ripple is
    // drawn, so it only carries their press events.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // Header row: title and subtitle on the left; ticket id, QR code and user menu on the
        // right, pushed apart by SpaceBetween.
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
                // Both sentences stay on one line: softWrap = false with maxLines = 1 makes a long
                // translation end in an ellipsis instead of wrapping.
                Text(
                    modifier = Modifier,
                    text = buildAnnotatedString {
                        // The first sentence uses the Text's own light grey, light-weight style;
                        // only the appended span below is darker and heavier.
                        append(stringResource(MR.strings.here_complete_record_your_ticket))
                        withStyle(style = SpanStyle(
                            color = Color(0xFF434343),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.W600,
                            fontFamily = Roboto.Regular
                        )) {
                            // A space is prepended so the two localized sentences don't run
                            // together.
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
                // The clipboard manager is read here, during composition, because composition
                // locals can't be read inside the click lambda; it is then handed to
                // onTicketIdCopy.
                val clipboardManager = LocalClipboardManager.current
                val copyFocused = remember { mutableStateOf(false) }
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
                    // The copy button and the id sit side by side. The id text is the uuid
                    // upper-cased with a leading #, so "ab12" shows as "#AB12", the same text
                    // onTicketIdCopy puts on the clipboard without the #.
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            modifier = Modifier.onPointerEvent(eventType = PointerEventType.Enter) {
                                copyFocused.value = true
                            }.onPointerEvent(eventType = PointerEventType.Exit) {
                                copyFocused.value = false
                            }.size(40.dp)
                        ) {
                            // Clicking copies the ticket uuid from the state snapshot of the
                            // latest recomposition, so it always matches the id shown next to it.
                            IconButtonUI(
                                onClick = {
                                    onTicketIdCopy(state.ticket.uuid, clipboardManager)
                                },
                                icon = "icons/copy-icon.svg",
                                hoverIcon = "icons/copy-icon-hover.svg",
                                enabled = true,
                                iconSize = 16.dp,
                                iconWidth = 16.dp,
                                description = stringResource(MR.strings.checkins_detail_copy_clipboard),
                                backgroundColor = Color(0xFFF9F9F9)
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
                // The QR image is drawn only once the state holds a bitmap; while qrCode is null,
                // the spacers on either side of it sit next to each other.
                state.qrCode?.let { qr ->
                    Image(modifier = Modifier.size(50.dp), bitmap = qr, contentDescription = null)
                }
                Spacer(modifier = Modifier.width(18.dp))
                VerticalDividerUI(30.dp)
                Spacer(modifier = Modifier.width(18.dp))
                // currentOrThrow throws if no settings navigation callbacks were provided above
                // this screen, so the screen must be hosted under that provider.
                val goToSettings = LocalGoToSettings.currentOrThrow
                val pushChangeStore = goToSettings.pushChangeStore
                val pushAccountSettings = goToSettings.pushAccountSettings
                val pushStatusSettings = goToSettings.pushStatusSettings
                val pushPrintingSettings = goToSettings.pushPrintingSettings
                // The terminal settings entry gets a callback only when the terminal-settings
                // local is true; otherwise UserMenu receives null for it.
                val pushTerminalSettings = if (LocalEnableTerminalSettings.current)
                    goToSettings.pushTerminalSettings
                else null

                // Each value comes from a composition local provided higher up. Every
                // currentOrThrow here throws if its provider is missing; the terminal flag and
                // showStatusAutomation use current instead and fall back to their locals'
                // defaults.
                UserMenu(
                    user = LocalUser.currentOrThrow,
                    store = LocalStore.currentOrThrow,
                    organization = LocalOrganization.currentOrThrow,
                    totalStores = LocalTotalStores.currentOrThrow,
                    appVersion = LocalAppVersion.currentOrThrow,
                    onLogOut = LocalLogOut.currentOrThrow,
                    onChangeStore = pushChangeStore,
                    onAccountInfo = pushAccountSettings,
                    onStatusAutomation = pushStatusSettings,
                    onPrintingSettings = pushPrintingSettings,
                    menuWidth = Dp.Unspecified,
                    menuHeight = Dp.Unspecified,
                    onTerminalSettings = pushTerminalSettings,
                    onReportBug = LocalReportBug.currentOrThrow,
                    showStatusAutomation = LocalShowStatusAutomation.current
                )
            }
        }
        // Body: the tab headers, a divider, then a row with a side panel and the main content. Its
        // 40 dp start padding matches the header's.
        Column(
            modifier = Modifier.weight(9f).fillMaxWidth().padding(start = 40.dp, end = 12.dp, top = 13.dp, bottom = 0.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tab "1" header. handleTab() on the model is called before the local tab value
                // changes, so the model hears about the click before the content switches.
                Column(
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        handleTab()
                        selectedTab.value = "1"
                    }
                ) {
                    Row {
                        // The number badge and the label both take the accent colour when this tab
                        // is selected and grey otherwise.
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
                    // The 3 dp by 160 dp bar under the label marks the selection: accent colour
                    // for the selected tab, white otherwise.
                    Row(
                        modifier = Modifier.padding(top = 8.dp)
                    ) {
                        Surface(
                            shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
                            contentColor = if (selectedTab.value == "1") Color(0xFF818CF7) else Color.White,
                            color = if (selectedTab.value == "1") Color(0xFF818CF7) else Color.White
                        ) {
                            Spacer(modifier = Modifier.height(3.dp).width(160.dp))
                        }
                    }
                }
                // Tab "2" header, built exactly like tab "1"; only the value compared and set
                // differs, so a change to one header's look has to be copied to the other.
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
            // A 1 dp divider below the headers, with 20 dp of space before the content.
            HorizontalDivider(PaddingValues(top = 0.dp, bottom = 20.dp, end = 40.dp), 1.dp)
            Row {
                // Side panel. On tab "1" it shows the device banner at 240 by 721 dp for the
                // check-in's device and test type. On tab "2" it shows the test list, but only
                // when a test is selected; with no selected test the panel is empty.
                Column {
                    if (selectedTab.value == "1") {
                        DeviceBannerComposable(state.checkIn.deviceType, state.checkIn.testType, 240.dp, 721.dp)
                    } else state.selectedTest?.let {
                        // The two DeviceTestListComposable overloads take their callbacks in
                        // opposite order (select then add here, add then select in the other), so
                        // the argument order and types here decide which overload this call
                        // resolves to.
                        DeviceTestListComposable(
                            state.checkIn.tests,
                            it,
                            this@TicketsDeviceTestPreviewComposable::onSelectTest,
                            this@TicketsDeviceTestPreviewComposable::onAddNewTest
                        )
                    }
                }

                // While loading, only the skeleton replaces the content column, on either tab; the
                // side panel is still drawn.
                if (state.loading) {
                    DeviceTestSkeleton()
                } else Column(
                    modifier = Modifier.padding(start = 24.dp)
                ) {
                    if (selectedTab.value == "1") {
                        // The form is drawn only when the check-in has one; a null form leaves tab
                        // "1" with just the banner.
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

                    // This block is shown on tab "2" when state.selectedTest is set. The
                    // smart cast is lost through the delegated state, which is why the value is
                    // re-read with !!.
                    if (selectedTab.value == "2" && state.selectedTest != null) {
                        // The detail view is chosen by the kind of test: Android and IOS share
                        // TicketsDeviceTestScreenComposable, and Manual uses the manual form.
                        when (val test = state.selectedTest!!) {
                            is DeviceTest.Android -> {
                                val form = state.checkIn.form
                                // Without a saved rating, a default DeviceTestRating(0, 0, true,
                                // "", false) is passed, so the rating controls always get a value.
                                // Edits go to onChangeRating and the save action goes to
                                // onSaveRating on the model.
                                val rate = state.rate ?: DeviceTestRating(0, 0, true, "", false)
                                // Every live status flag (GSM, SIM, location, camera, Wi-Fi) is
                                // passed as SUCCESS. The details shown come from the capability,
                                // battery and diagnostics info recorded on the test itself.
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
                                    onRateChange = { onChangeRating(it) },
                                    onSaveRating = { onSaveRating() }
                                )
                            }
                            is DeviceTest.IOS -> {
                                val form = state.checkIn.form
                                val rate = state.rate ?: DeviceTestRating(0, 0, true, "", false)
                                // Same call as for Android, plus the parts-verification keys taken
                                // from the state.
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
                                    onRateChange = { onChangeRating(it) },
                                    onSaveRating = { onSaveRating() },
                                    partsVerificationAvailableKeys = state.partsVerificationAvailableKeys
                                )
                            }
                            is DeviceTest.Manual -> {
                                val form = state.checkIn.form
                                // Manual tests get ImeiVerification.NONE; empty model, memory and
                                // test-type options; the state's brands; and the names of the
                                // state's colours. For example, two colours named Black and White
                                // become the list [Black, White].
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
        // The footer takes the remaining weight-1 share; its single button sits at the start of a
        // SpaceBetween row.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceAround
        ) {
            Row(
                modifier = Modifier.padding(start = 40.dp, end = 40.dp).fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label is the localized back text in upper case; the click only calls onBack
                // and sends nothing to the model.
                NoBorderButton(text = stringResource(MR.strings.back).uppercase(), onClick = {
                    onBack()
                }, customColors = CustomColors(
                    background = Color.White,
                    textColor = Color(0xFF434343),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W500))
            }
        }
    }
}

/**
 * Bordered variant of the test list: a surface with 12 dp rounded corners and a 1 dp grey border,
 * whose rows are laid out by DeviceTestListContent. The remembered interaction source is shared by
 * every row in this list.
 */
@Composable
fun DeviceTestListComposable(
    tests: List<DeviceTest>,
    selectedTest: DeviceTest,
    onSelectTest: (DeviceTest) -> Unit,
    onAddNewTest: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }

    val shape = RoundedCornerShape(12.dp)
    Surface(
        shape = shape,
        border = BorderStroke(1.dp, Color(0xFFC1C1C1)),
    ) {
        // The rows of the list are drawn inside the bordered surface
        DeviceTestListContent(selectedTest, onAddNewTest, tests, interactionSource, onSelectTest)
    }
}

private fun setFocusedOnPress(
    pressed: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    pressed.value = true
}

private fun clearFocusedOnPress(
    pressed: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    pressed.value = false
}

private fun copyTicketUuid(
    clipboard: ClipboardManager,
    model: TicketsDeviceTestPreviewScreenModel,
    state: State<TicketsDeviceTestPreviewScreenModel.State>,
) {
    // Reads the state once and copies its ticket uuid as stored, without upper-casing, then
    // reports the copy to the model through onCopyId.
    val snapshot = state.value
    clipboard.setText(AnnotatedString(snapshot.ticket.uuid))
    model.onCopyId()
}

/**
 * Picks the hover icon while tab "1" is selected and the plain icon otherwise. The image is scaled
 * to fill a 24 dp height, with the width following the image's aspect ratio.
 */
@Composable
private fun ticketsTabIcon(selectedTab: MutableState<String>) {
    val iconPath = when (selectedTab.value) {
        "1" -> "icons/checkin-form-hover.svg"
        else -> "icons/checkin-form.svg"
    }
    Image(
        painter = svgResource(iconPath),
        contentDescription = "",
        modifier = Modifier.height(24.dp),
        contentScale = ContentScale.FillHeight,
    )
}

/**
 * Same scheme as ticketsTabIcon, but the hover icon is used while tab "2" is selected.
 */
@Composable
private fun deviceTestsTabIcon(selectedTab: MutableState<String>) {
    val iconPath = when (selectedTab.value) {
        "2" -> "icons/device-tests-hover.svg"
        else -> "icons/device-tests.svg"
    }
    Image(
        painter = svgResource(iconPath),
        contentDescription = "",
        modifier = Modifier.height(24.dp),
        contentScale = ContentScale.FillHeight,
    )
}

private fun onRatingSelected(model: TicketsDeviceTestPreviewScreenModel, rating: DeviceTestRating) {
    model.onChangeRating(rating)
}

private fun onRatingSelectedAlt(
    model: TicketsDeviceTestPreviewScreenModel,
    rating: DeviceTestRating,
) {
    model.onChangeRating(rating)
}

/**
 * Shows the device tests as a scrollable list, newest first, with an add button for
 * smartphone and tablet tests and the number of tests below the list.
 */
@Composable
fun DeviceTestListComposable(
    tests: MutableList<DeviceTest>,
    selectedTest: DeviceTest,
    onAddNewTest: () -> Unit,
    onSelectTest: (DeviceTest) -> Unit
) {
    // This interaction source is shared by all card rows; with indication = null, clicks draw no
    // ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Fixed at 240 by 690 dp, whatever size the parent offers.
    Row(
        modifier = Modifier
            .width(240.dp)
            .height(690.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The add button depends on the selected test's device type, not on the list: it
            // appears only when that test is a smartphone or a tablet. For any other type, the
            // list starts right at the top.
            when (selectedTest.deviceType) {
                DeviceTypes.SMARTPHONE, DeviceTypes.TABLET -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        NoBorderButton(
                            text = "+" + stringResource(MR.strings.add_new_test),
                            onClick = debouncedClick {
                                onAddNewTest()
                            },
                            customColors = CustomColors(
                                background = Color.White,
                                textColor = Color(0xFF434343),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500,
                                lineHeight = 14.sp,
                                focusColor = Color(0xFF626FF5),
                            ),
                        )
                    }
                    HorizontalDivider(
                        paddingValues = PaddingValues(
                            start = 15.dp,
                            end = 15.dp
                        ),
                        color = Color(0xFFE0E0E0),
                        thickness = 1.dp
                    )
                }

                else -> {}
            }
            Row(
                modifier = Modifier
                    .height(570.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The card is given a 600 dp height inside a row fixed at 570 dp, within the 690
                // dp panel.
                CardUIWithScrollbar(
                    width = 240.dp,
                    height = 600.dp,
                    cornerRadius = 0.dp,
                    items = tests.sortedByDescending { it.id }.map { test ->
                        CardWithScrollbarItem {
                            // Selection here uses equality of the whole test object, so the
                            // highlight depends on DeviceTest's equals; the bordered list compares
                            // ids only.
                            val isSelected = test == selectedTest
                            val cardColor =
                                if (isSelected) Color(0xFFe5eded) else Color(0xFFffffff)
                            val textColor =
                                if (isSelected) Color(0xFF005663) else Color(0xFF59697a)
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .width(200.dp)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(cardColor)
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = null,
                                        onClick = debouncedClick { onSelectTest(test) }
                                    ),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                Box(
                                    modifier = Modifier.padding(
                                        horizontal = 12.dp,
                                        vertical = 5.dp
                                    ).height(24.dp)
                                ) {
                                    Column(
                                        verticalArrangement = Arrangement.Center,
                                        modifier = Modifier.height(24.dp)
                                    ) {
                                        // The label falls back to the raw device type value when
                                        // the test has no device detail.
                                        Text(
                                            text = test.deviceDetail?.name
                                                ?: test.deviceType.rawValue,
                                            style = TextStyle(
                                                color = textColor,
                                                fontSize = 14.sp,
                                                lineHeight = 24.sp,
                                                fontFamily = Roboto.regular,
                                                fontWeight = FontWeight(400),
                                                letterSpacing = (-0.2).sp
                                            ),
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                            softWrap = false
                                        )
                                    }
                                }
                            }
                        }
                    },
                    elevation = 0.dp,
                    padding = PaddingValues(
                        start = 15.dp,
                        top = 20.dp,
                        end = 15.dp
                    ),
                ) {}
            }
            HorizontalDivider(
                paddingValues = PaddingValues(
                    start = 15.dp,
                    end = 15.dp
                ),
                color = Color(0xFFE0E0E0),
                thickness = 1.dp
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                // The plural resource gets tests.size both as the quantity that picks the form and
                // as the number inserted, so 1 test and 4 tests each get their own grammatical
                // form.
                Text(
                    text = MR.plurals.tests.localized(quantity = tests.size, args = *arrayOf(tests.size)),
                    color = Color(0xFF777777),
                    fontSize = 14.sp,
                    letterSpacing = -0.2.sp,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight.W400,
                    lineHeight = 24.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

@Composable
private fun deviceTestItem(test: DeviceTest, selectedTest: DeviceTest, interactionSource: MutableInteractionSource, onSelectTest: (test: DeviceTest) -> Unit) {
    val focused = remember { mutableStateOf(false) }
    // Highlighted while focused or when this test is the selected one
    val itemBgColor = when(focused.value || test.id == selectedTest.id) {
        true -> Color(0xfff7f8fc)

        false -> Color(0xffffffff)
    }

    // Same condition as the background: an accent border when hovered or selected, grey otherwise.
    val itemBorderColor = when(focused.value || test.id == selectedTest.id) {
        true -> Color(0xff626ff5)

        false -> Color(0xff777777)
    }

    val itemShape = RoundedCornerShape(8.dp)

    Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top, modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 8.dp)
    ) {
        // contentColor is set to the background colour, so content relying on the local content
        // colour would blend in; DeviceTestItem sets its text colour explicitly.
        Surface(
            shape = itemShape,
            contentColor = itemBgColor,
            color = itemBgColor,
            border = BorderStroke(1.dp, itemBorderColor)
        ) {
            DeviceTestItem(interactionSource, onSelectTest, test, focused, selectedTest)
        }
    }

}

// A single entry of the device test list. Hovering or being the selected test
// switches the label to the highlight colour.
@Composable
private fun DeviceTestItem(
    interactionSource: MutableInteractionSource,
    onSelectTest: (DeviceTest) -> Unit,
    test: DeviceTest,
    focused: MutableState<Boolean>,
    selectedTest: DeviceTest,
) {
    // Hover only flips the shared focused flag. The click is what selects a test, and it passes
    // this entry's test unchanged to onSelectTest.
    Column(
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) { setFocused(focused, true) }
            .onPointerEvent(PointerEventType.Exit) { setFocused(focused, false) }
            .width(225.dp)
            .height(42.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = { onSelectTest(test) }),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = test.createdOn?.let { createdOn -> createdOn.formatLongV2() }
                ?: "-",
            color = when {
                // Hover is checked first, but both branches give the same accent colour, so the
                // order only matters if one of them changes.
                isFocused(focused) -> Color(0XFF626FF5)
                test.id == selectedTest.id -> Color(0XFF626FF5)
                else -> Color(0XFF434343)
            },
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

// Copies the ticket id, upper-cased as shown in the header, and tells the model.
private fun TicketsDeviceTestPreviewScreenModel.onTicketIdCopy(uuid: String, clipboardManager: ClipboardManager) {
    // Upper-casing keeps the clipboard text equal to what the header shows, minus the leading #: a
    // uuid "ab12" is shown as "#AB12" and copied as "AB12".
    clipboardManager.setText(AnnotatedString(uuid.uppercase()))
    onCopyId()
}

// The rows of the bordered test list, newest first, with the add button below them.
@Composable
private fun DeviceTestListContent(
    selectedTest: DeviceTest,
    onAddNewTest: () -> Unit,
    tests: List<DeviceTest>,
    interactionSource: MutableInteractionSource,
    onSelectTest: (DeviceTest) -> Unit,
) {
    // A 240 dp wide column with 8 dp padding on every side, holding one entry per test followed by
    // the add button.
    Column(Modifier.width(240.dp).padding(8.dp)) {
        // sortedByDescending copies the list, so the caller's order is untouched; ids 2, 9, 4 are
        // drawn as 9, 4, 2.
        tests.sortedByDescending { it.id }.forEach { deviceTestItem(it, selectedTest, interactionSource, onSelectTest) }
        // The add button is always shown here, whatever the device type, unlike in the fixed-size
        // list.
        NoBorderButton(text = "+" + stringResource(MR.strings.add_new_test), onClick = debouncedClick { onAddNewTest() })
    }
}

/**
 * The only writer of the per-entry hover flag, used by the enter and exit handlers in
 * DeviceTestItem.
 */
private fun setFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

/**
 * Reading the flag during composition subscribes the caller, so each enter or exit recomposes the
 * entry with the new colour.
 */
private fun isFocused(focused: MutableState<Boolean>): Boolean = focused.value
