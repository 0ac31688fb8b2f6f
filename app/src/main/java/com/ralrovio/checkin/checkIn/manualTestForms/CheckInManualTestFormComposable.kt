/*
 * Renders the manual check-in test form for a device and turns its answers into updates on
 * CheckInManualTestFormComponent.Model. The screen composable subscribes to the component state
 * and picks an iPhone, Android or generic builder by device type. Each builder concatenates lists
 * of CardWithScrollbarItem produced by section getters that switch on manualTest.type, and
 * CardUIWithScrollbar draws that list in order. Field composables read their value from the
 * CheckInManualTest passed down and report edits, mostly as onTestChange(manualTest.copy(...)), so
 * the next state emission recomposes the form with the new copy. FocusRequester holders created in
 * the builders are passed between sections so Next or Tab moves from one field to the following
 * one and, from the comments field, to the Save button.
 */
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
import com.ralrovio.checkin.checkIn.tickets.form.drawPatternPath
import com.ralrovio.checkin.checkIn.tickets.form.onDotEnter
import com.ralrovio.checkin.checkIn.tickets.form.onDotExit
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.VectorIcons
import com.ralrovio.checkin.base.views.ChangeFeatureAlert
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.model.StringItem
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.platform.LocalFocusManager
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.TextStyle
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.focus.focusRequester
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.setValue
import com.ralrovio.checkin.base.uiControls.ImeiHistoryAlertComposable
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.datetime.Clock
import com.ralrovio.checkin.server.model.device.DeviceBrand
import com.ralrovio.checkin.server.model.device.DeviceModel
import androidx.compose.ui.text.font.FontStyle
import com.ralrovio.checkin.base.uiControls.DropdownListComposable
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.focus.FocusManager
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import dev.icerock.moko.resources.compose.pluralStringResource
import androidx.compose.ui.draw.alpha
import androidx.compose.runtime.State
import com.ralrovio.checkin.model.checkIn.CheckInTest.CheckInManualTest
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import kotlinx.coroutines.CoroutineScope

/**
 * Shared logger for this file. The focus and text handlers below catch exceptions and pass them to
 * logger.i instead of rethrowing, so a failed focus request only leaves a log entry and the form
 * keeps running.
 */
private val logger = Logger("CheckManualTestForm")

/**
 * Screen-level composable written as an extension on the component's Model, so the body can read
 * state and call onSaveManualTest and onBack directly. It draws a left column with the title and
 * device banner, a right column with the form card, and a bottom row with Back and Save laid over
 * the same Box.
 */
@Composable
fun CheckInManualTestFormComponent.Model.checkInManualTestFormComposable() {
    // subscribeAsState turns the component's observable state into Compose State. Any new value
    // (loading flag, allowSaveTest, the edited test) recomposes this screen and rebuilds the form
    // item list from it.
    val state by this.state.subscribeAsState()
    // Drives the confirmation alert drawn after the main Column. Back sets it to true, and the
    // alert's confirm and cancel actions both set it back to false.
    val showChangeFeatureAlert = remember { mutableStateOf(false) }
    // Holds the Save button's FocusRequester once ThemeButton hands it over through
    // onFocusRequest. It starts null, so on the first composition the builders receive null as the
    // comments field's next target. Writing the requester is a state change, which recomposes the
    // form with the real value.
    val buttonFocus: MutableState<FocusRequester?> = remember { mutableStateOf(null) }

    // The root column fills the screen and keeps the alert composed after all of its content.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {

        // The Box stacks two children, the content row and the bottom button row. The button row
        // fills the Box and aligns to the bottom, so its buttons sit over the lower edge of the
        // content rather than below it.
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            Row(verticalAlignment = Alignment.Top) {
                // The left column is fixed at 370 dp; the right column takes the rest of the row.
                Column(
                    modifier = Modifier.width(370.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    // Header row with a fixed 150 dp height and 84 dp top padding. The right
                    // column's header uses the same height and top padding, so the two titles line
                    // up.
                    Row(
                        modifier = Modifier
                            .height(150.dp)
                            .fillMaxWidth()
                            .padding(start = 10.dp, top = 84.dp, end = 10.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The title comes from a localized string and only its first character is
                        // upper-cased, so "device info" becomes "Device info" and the rest keeps
                        // its case.
                        var deviceInfoTitle = stringResource(MR.strings.checkins_device_info)
                        // Guards the [0] index below, which would throw on an empty translation.
                        // With the guard, an empty title is drawn as empty text.
                        if (deviceInfoTitle.isNotEmpty()) {
                            // Takes the first character, titlecases it only if it is lower case,
                            // then appends the rest from index 1. titlecase returns a String,
                            // which is why the other branch converts the Char with toString.
                            deviceInfoTitle = (if (deviceInfoTitle[0].isLowerCase())
                                deviceInfoTitle[0].titlecase() else deviceInfoTitle[0].toString()) +
                                    deviceInfoTitle.substring(1)
                        }
                        // 30 sp title in one line height of 35 sp; text that does not fit is cut
                        // with an ellipsis.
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
                    // Banner row, 40 dp below the header, centred in the 370 dp column.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 40.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The banner path comes from state.deviceBanner. FillHeight with a fixed
                        // 660 dp height scales the SVG to that height, and its width follows the
                        // image's aspect ratio.
                        Image(
                            painter = svgResource(state.deviceBanner),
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
                    // Right-hand header, matching the left header's height and top padding so both
                    // titles start at the same height.
                    Row(
                        modifier = Modifier
                            .height(150.dp)
                            .fillMaxWidth()
                            .padding(top = 84.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            // Fixed sheet icon beside the subtitle; FillHeight with no explicit
                            // size lets the row decide its scale.
                            Image(
                                painter = svgResource("icons/sheet.svg"),
                                contentDescription = "",
                                contentScale = ContentScale.FillHeight,
                            )
                        }
                        Column(
                            modifier = Modifier.padding(start = 10.dp),
                            verticalArrangement = Arrangement.Top
                        ) {
                            // title is assigned in both branches below, so the compiler's
                            // definite-assignment check accepts it without an initializer.
                            var title: String
                            // Compares DeviceTypes.getValue results on both sides. Any device that
                            // is neither iPhone nor Android gets the manual subtitle, the same
                            // split that chooses the form builder and the button label.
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
                        var items: MutableList<CardWithScrollbarItem> = mutableListOf()
                        // Each branch passes true as enabled, this screen's model, and the current
                        // Save button requester, so the last field of the form can hand focus to
                        // Save.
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
                            // Android has its own builder. It swaps the password-and-location
                            // block for the pattern/code password block, and adds the colour and
                            // location section to the part shown before the device-on answer is
                            // known.
                            items.addAll(
                                getAutomaticInitialAndroidForm(
                                    state.deviceManualTestDetail,
                                    true,
                                    this@checkInManualTestFormComposable,
                                    buttonFocus.value
                                )
                            )
                        } else {
                            // All other device types use the V2 builder with colors null, so
                            // getManualTestFormColor receives null instead of its empty-list
                            // default.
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

                        // The Box reserves the same 1085 by 721 dp as the card, so the card's
                        // scrollbar and rounded corners do not change the row's layout.
                        Box(
                            modifier = Modifier.width(1085.dp).height(721.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // CardUIWithScrollbar renders the items in list order, so the order
                            // the builder adds them is the order on screen. Padding leaves 54 dp
                            // at both sides and 16 dp at the top, and the empty trailing lambda
                            // adds nothing after the items.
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
            // Overlay row for the bottom actions. fillMaxSize inside the Box, together with
            // Alignment.Bottom, pins the buttons to the lower edge of the content.
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    // While state.loading is true, the Back and Save buttons are replaced by a
                    // centred loading indicator, so neither can be pressed during the load.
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
                        // 170 dp column with 50 dp start padding, placing Back near the left edge
                        // under the banner.
                        Column(
                            modifier = Modifier
                                .width(170.dp)
                                .padding(start = 50.dp),
                            verticalArrangement = Arrangement.Top
                        ) {
                            // Label for the Back button, looked up on each composition.
                            val back = stringResource(MR.strings.checkins_device_info_back)
                            NoBorderButton(
                                text = back,
                                onClick = remember {
                                    {
                                        // Back does not leave the screen directly. It opens
                                        // ChangeFeatureAlert, and only the alert's confirm action
                                        // calls onBack.
                                        showChangeFeatureAlert.value = true
                                    }
                                },
                                colors = CustomColors(
                                    background = Color.White,
                                    textColor = Color(0xFF434343),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.W500,
                                    lineHeight = 26.sp
                                )
                            )
                        }

                        // 150 dp column with 35 dp end padding for the Save button.
                        Column(
                            modifier = Modifier
                                .width(150.dp)
                                .padding(end = 35.dp),
                            verticalArrangement = Arrangement.Top
                        ) {
                            var buttonText: String

                            // Same device split as the subtitle: manual devices see the "finish"
                            // label, iPhone and Android see "continue". Both get their first
                            // character titlecased when it is lower case.
                            if (DeviceTypes.getValue(state.device) != DeviceTypes.getValue(DeviceTypes.IPHONE)
                                && DeviceTypes.getValue(state.device) != DeviceTypes.getValue(DeviceTypes.ANDROID)
                            ) {
                                buttonText =
                                    stringResource(MR.strings.checkins_device_info_finish)
                                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                            } else {
                                buttonText =
                                    stringResource(MR.strings.checkins_device_info_continue)
                                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                            }
                            // Save is enabled only while state.allowSaveTest is true. The click
                            // lambda is remembered against the model, so a new Model instance gets
                            // a fresh lambda instead of one that calls onSaveManualTest on an
                            // older instance.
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
    // The alert is composed after the whole Column, so it draws over the screen instead of taking
    // a place in the layout.
    if (showChangeFeatureAlert.value) {
        // onConfirm calls onBack first and then hides the alert; onCancel only hides it. The
        // confirm lambda is keyed on this model, so it never calls onBack on an older instance.
        ChangeFeatureAlert(
            onConfirm = remember(this) { { onBack(); showChangeFeatureAlert.value = false } },
            onCancel = remember { { showChangeFeatureAlert.value = false } }
        )
    }
}

/**
 * Older form builder that concatenates one list per question in a fixed order: brand, model,
 * colour, password, carrier, main problem, device on, issues, battery range, repairs, liquids,
 * accessories, reset, location and comments. Getters for device types that do not ask a question
 * return an empty list, which adds no cards.
 */
@Composable
fun getManualTestForm(
    checkIn: DeviceCheckIn,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    ): List<CardWithScrollbarItem> {
    // Remembered requester handed to the issues list section. In this builder only the issues
    // field itself receives it.
    val issuesFocus = remember { mutableStateOf(FocusRequester()) }

    // Each getter picks its cards from manualTest.type, so the same call yields different cards,
    // or none, per device type.
    val deviceBrandData = getManualTestFormBrand(manualTest, enabled, model)

    val deviceModelData = getManualTestFormModel(manualTest, enabled, model)

    val deviceColorData = getManualTestFormColor(manualTest, enabled, model)

    val devicePasswordData = getManualTestFormPassword(manualTest, enabled, model)

    val devicePhoneCarrierData =getManualTestFormPhoneCarrier(manualTest, enabled, model)

    val mainProblemData =getManualTestFormMainProblem(manualTest, enabled, model)

    val deviceTurnedOnData = getManualTestFormDeviceTurnedOn(manualTest, enabled, model)

    val listIssuesData = getManualTestFormIssuesList(manualTest, enabled, issuesFocus, model)

    val rangeOfBatteryData = getManualTestFormRangeOfBattery(manualTest, enabled, model)

    val previouslyRepairedData = getManualTestFormPreviouslyRepaired(manualTest, enabled, model)

    val containWithLiquidsData = getManualTestFormContactWithLiquids(manualTest, enabled, model)

    val accessoriesLeftData = getManualTestFormAccessoriesLeft(manualTest, enabled, model)

    val canWeResetData = getManualTestFormCanWeReset(manualTest, enabled, model)

    // location is only asked for a check-in that has no id yet
    var locationData = listOf<CardWithScrollbarItem>()
    // Location is asked only while the check-in has no id yet. For a check-in with an id the list
    // stays empty and adds no cards.
    if (checkIn.id.isEmpty()){
        locationData = getManualTestFormLocation(manualTest, enabled, model)
    }

    val commentsData = getManualTestFormComments(manualTest, enabled, model)
    // The order of the + chain is the on-screen order of the cards. A new section has to be placed
    // at the matching point here.
    val listData = deviceBrandData + deviceModelData + deviceColorData + devicePasswordData +
            devicePhoneCarrierData + mainProblemData + deviceTurnedOnData + listIssuesData +
            rangeOfBatteryData + previouslyRepairedData +
            containWithLiquidsData + accessoriesLeftData + canWeResetData + locationData +
            commentsData

    return listData
}

/**
 * Builder used for every device type except iPhone and Android. Unlike the automatic builders, it
 * always includes every section, whatever the device-on answer is.
 */
@Composable
fun getManualTestFormV2(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String>? = emptyList(),
    buttonFocus: FocusRequester?
    ): List<CardWithScrollbarItem> {

    // The three requesters link sections. passwordFocus is the target the device-on details field
    // jumps to and is attached in the password block. imeiFocus is the accessories section's next
    // target and the IMEI field's requester. issuesFocus is the colour selector's next target and
    // the issues field's requester.
    val passwordFocus = remember { mutableStateOf(FocusRequester()) }
    // Starts with a real requester here, whereas the automatic builders start it as null. It is
    // nullable because the IMEI sections take a nullable holder.
    val imeiFocus = remember { mutableStateOf<FocusRequester?>(FocusRequester()) }
    // Passed as a value to the colour section (where focus goes next) and as a holder to the
    // issues section (which attaches it).
    val issuesFocus = remember { mutableStateOf(FocusRequester()) }

    //---data---

    val additionalManualData = arrayListOf<CardWithScrollbarItem>()

    //Can you test device?
    additionalManualData.addAll(getManualTestFormCanYouTestDevice(manualTest, enabled, passwordFocus.value, model))

    //password and location
    additionalManualData.addAll(getManualTestFormPasswordAndLocation(manualTest, enabled, passwordFocus,   model))

    //main problem
    additionalManualData.addAll(getManualTestFormMainProblem(manualTest, enabled, model))

    //liquids and repaired
    additionalManualData.addAll(getManualTestFormLiquidsAndRepairedAndCracked(manualTest, enabled, model))

    //accessories left
    additionalManualData.addAll(getManualTestFormAccessoriesLeftV2(manualTest, enabled, imeiFocus.value, model))

    //divider
    additionalManualData.add(CardWithScrollbarItem { Divider(
        modifier = Modifier.padding(vertical = 8.dp),
        color = MaterialTheme.colors.primary
    ) })

    //imei and battery
    additionalManualData.addAll(getManualTestFormImeiAndBattery(manualTest, enabled, imeiFocus, model))

    //brand and model
    additionalManualData.addAll(getManualTestFormBrandAndModel(manualTest, enabled, model))

    //color
    additionalManualData.addAll(getManualTestFormColor(manualTest, enabled, model, colors, issuesFocus.value))

    //issues list
    additionalManualData.addAll(getManualTestFormIssuesList(manualTest, enabled, issuesFocus, model))

    //comments
    additionalManualData.addAll(getManualTestFormComments(manualTest, enabled, model, buttonFocus))

    // The ArrayList is returned as a read-only List. The order of the addAll calls above is the
    // order of the cards.
    return additionalManualData
}

/**
 * Builder for iPhone. The first five sections are always built. The divider, IMEI, brand and
 * model, colour, issues and comments sections are added only once the device-on answer is known
 * and is not "Yes".
 */
@Composable
fun getAutomaticInitialForm(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    buttonFocus: FocusRequester?,
    ): List<CardWithScrollbarItem> {

    // Next target of the device-on details field, and the requester attached in the password block
    // built just after it.
    val passwordFocus = remember { mutableStateOf(FocusRequester()) }
    // Declared var but never reassigned; only its value changes. It starts null, so the
    // accessories section has no next target until the IMEI section is shown.
    var imeiFocus = remember { mutableStateOf<FocusRequester?>(null) }
    // Shared by the colour section as its next target and by the issues field as its own
    // requester.
    val issuesFocus = remember { mutableStateOf(FocusRequester()) }

    //---data---

    //Can you test device?
    val deviceTurnedOnData = getManualTestFormCanYouTestDevice(manualTest, enabled, passwordFocus.value, model)

    //password and location
    val devicePasswordData = getManualTestFormPasswordAndLocation(manualTest, enabled, passwordFocus,  model)

    //main problem
    val listIssuesData = getManualTestFormMainProblem(manualTest, enabled, model)

    //liquids and repaired
    val liquidsRepairedCrackedData = getManualTestFormLiquidsAndRepairedAndCracked(manualTest, enabled, model)

    //accessories left
    val accessoriesLeftData = getManualTestFormAccessoriesLeftV2(manualTest, enabled, imeiFocus.value, model)

    // Runs after the accessories section has already read imeiFocus.value in this pass, so the
    // cleared value reaches that section on a later composition. The holder is cleared whenever
    // the IMEI section is not shown, so no requester is left pointing at a field that is not on
    // screen.
    if(manualTest.canDeviceTurnedOn == "Yes" || manualTest.canDeviceTurnedOn == null){
        imeiFocus.value = null
    }

    // Holds the conditional part. It stays empty when the device turns on or the question is
    // unanswered, and then the concatenation below adds nothing.
    val additionalManualData = arrayListOf<CardWithScrollbarItem>()

    // A non-null answer other than "Yes", for example "No", means the device could not be checked
    // automatically, so the manual identification fields are needed.
    if(manualTest.canDeviceTurnedOn != "Yes" && manualTest.canDeviceTurnedOn != null) {
        //divider
        additionalManualData.add(CardWithScrollbarItem {
            // Primary-colour divider between the fixed questions and the identification fields.
            Divider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = MaterialTheme.colors.primary
            )
        })

        //imei and battery
        additionalManualData.addAll(getManualTestFormImeiAndBattery(manualTest, enabled, imeiFocus, model))

        //brand and model
        additionalManualData.addAll(getManualTestFormBrandAndModel(manualTest, enabled, model))

        //color
        additionalManualData.addAll(getManualTestFormColor(manualTest, enabled, model, nextFieldFocused=issuesFocus.value))

        //issues
        additionalManualData.add(CardWithScrollbarItem { Divider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colors.primary
        ) })

        // Receives the same issuesFocus holder that the colour selector above uses as its next
        // target, so leaving the colour selector lands in the issues field.
        additionalManualData.addAll(getManualTestFormIssuesList(manualTest, enabled, issuesFocus, model))

        //comments
        additionalManualData.addAll(getManualTestFormComments(manualTest, enabled, model, buttonFocus))
    }

    // Fixed sections first, then the conditional block, which is empty when the device turns on or
    // the answer is still null.
    val listData = deviceTurnedOnData + devicePasswordData + listIssuesData +
            liquidsRepairedCrackedData + accessoriesLeftData + additionalManualData

    return listData
}

/**
 * Builder for Android. It follows the iPhone flow but uses the password-type block (pattern or
 * code) and always shows the location and colour section, passing a fixed three-colour list into
 * it.
 */
@Composable
fun getAutomaticInitialAndroidForm(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    buttonFocus: FocusRequester?

) : List<CardWithScrollbarItem>
{

    // Next target of the device-on details field; the password-type block receives the holder.
    val passwordFocus = remember { mutableStateOf(FocusRequester()) }
    // Starts null and is cleared again below whenever the IMEI section is not shown.
    val imeiFocus = remember { mutableStateOf<FocusRequester?>(null) }
    val issuesFocus = remember { mutableStateOf(FocusRequester()) }

    // Hard-coded colour names. They are passed as the colors argument to the location and colour
    // section and from there to the colour control, together with issuesFocus as its next target.
    val colors = listOf("Black", "White", "Silver")




    //1
    val deviceTurnedOn = getManualTestFormCanYouTestDevice(
        manualTest,
        enabled,
        passwordFocus.value,
        model
    )

    //2
    val devicePassword = getManualTestFormPasswordType(
        manualTest,
        enabled,
        passwordFocus,
        model
    )

    //3
    val listIssues = getManualTestFormMainProblem(
        manualTest,
        enabled,
        model
    )

    //4
    val liquidsRepairedCracked = getManualTestFormLiquidsAndRepairedAndCracked(
        manualTest,
        enabled,
        model
    )

    //5
    val accessoriesLeft = getManualTestFormAccessoriesLeftV2(
        manualTest,
        enabled,
        imeiFocus.value,
        model
    )

    //6
    val color = getManualTestFormDeviceColorAndLocation(
        manualTest,
        enabled,
        model,
        colors,
        issuesFocus.value
    )

    // Same rule as the iPhone builder: when the IMEI section will not be shown, the holder is
    // cleared so nothing refers to an absent IMEI field.
    if (manualTest.canDeviceTurnedOn == "Yes" || manualTest.canDeviceTurnedOn == null) {
        imeiFocus.value = null
    }


    // Conditional cards; empty unless the block below runs.
    val additionalManualData = ArrayList<CardWithScrollbarItem>()
    // Only a known, non-"Yes" answer adds the IMEI, brand and model, issues and comments sections.
    if (manualTest.canDeviceTurnedOn != "Yes" && manualTest.canDeviceTurnedOn != null) {
        // The Android flow starts the conditional block with a scrollbar item, where the iPhone
        // flow uses a Divider.
        additionalManualData.add(CardWithScrollbarItem(content = {
            CheckInFormScrollBar()
        }))
        //7
        additionalManualData.addAll(
            getManualTestFormImeiAndBattery(
                manualTest,
                enabled,
                imeiFocus,
                model
            )
        )

        //8
        additionalManualData.addAll(
            getManualTestFormBrandAndModel(
                manualTest,
                enabled,
                model
            )
        )

        //9
        additionalManualData.addAll(
            getManualTestFormIssuesList(
                manualTest,
                enabled,
                issuesFocus,
                model
            )
        )

        // Comments last, with the Save button's requester as the target of Done.
        additionalManualData.addAll(
            getManualTestFormComments(
                manualTest,
                enabled,
                model,
                buttonFocus,
            )
        )


    }

    // Six fixed sections, then the conditional block. For an unanswered or "Yes" question the form
    // ends with the colour and location section.
    val data = deviceTurnedOn + devicePassword + listIssues +
            liquidsRepairedCracked + accessoriesLeft + color + additionalManualData

    // The trailing semicolon is allowed in Kotlin and has no effect.
    return data;


}

/**
 * Every device type returns the same pair: the device-on question and a scrollbar separator.
 */
@Composable
fun getManualTestFormDeviceTurnedOn(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {

    // The when has no else branch, so every DeviceTypes case must be listed. Adding a case makes
    // this expression fail to compile until it is handled here, which holds for every section
    // getter written this way.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> {
            listOf(
                CardWithScrollbarItem {
                    ManualTestFormDeviceTurnedOnContent(manualTest, enabled, model)
                },
                CardWithScrollbarItem(content = {
                    CheckInFormScrollBar()
                })

            )
        }
    }
}

/**
 * Builds the "can you test the device" section: option buttons that depend on the device type, a
 * details text area, and a separator card.
 */
@Composable
fun getManualTestFormCanYouTestDevice(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {

    // Each StringItem pairs a fixed English id, which is the value stored on the test, with a
    // localized label. Changing an id changes what is saved. The when covers every DeviceTypes
    // case with no else, so a new case needs its own options list.
    val optionsButtonMode = when (manualTest.type) {
        DeviceTypes.IPHONE -> {
            // iPhone offers recovery mode, trust, DFU mode, no power and other as reasons.
            listOf(
                StringItem("In Recovery Mode", stringResource(MR.strings.checkins_device_manual_form_recovery_mode)),
                StringItem("Can’t Trust Device", stringResource(MR.strings.checkins_device_manual_form_cant_trust)),
                StringItem("DFU Mode", stringResource(MR.strings.checkins_device_manual_form_dfu_mode)),
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other))
            )
        }
        DeviceTypes.ANDROID -> {
            // Android shares the shorter no-power, no-accessories and other set with the computer
            // group.
            listOf(
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("No Accessories", stringResource(MR.strings.checkins_device_manual_not_accessories)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other))
            )
        }
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.TABLET -> {
            // Touch devices add digitizer and display faults before the power and other reasons.
            listOf(
                StringItem("Digitizer Not Working", stringResource(MR.strings.checkins_device_manual_digitizer_not_working)),
                StringItem("Display Not Working", stringResource(MR.strings.checkins_device_manual_display_not_working)),
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other))
            )
        }
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER
        -> {
            listOf(
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("No Accessories", stringResource(MR.strings.checkins_device_manual_not_accessories)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other))
            )
        }
    }

    // Shared between the options card and the details card. The details text area writes its focus
    // into it, and the options card can read it to style itself while the details field has focus.
    val isFocused = remember {
        mutableStateOf(false)
    }

    // Three cards in order: the options selector, the details text area, then a scrollbar
    // separator.
    return listOf(
        CardWithScrollbarItem(content = {
            ManualTestFormCanYouTestDeviceOptions(
                manualTest,
                enabled,
                isFocused,
                model,
                optionsButtonMode,
            )
        }),
        CardWithScrollbarItem(content = {
            ManualTestFormCanYouTestDeviceDetails(
                manualTest,
                enabled,
                nextFieldFocused,
                model,
                isFocused,
            )
        }),
        CardWithScrollbarItem(content = {
            CheckInFormScrollBar()
        }))

}

/**
 * Wraps the password and location content in one card plus a separator for every device type.
 * passwordFocus is passed as a holder so the content can attach it to the password field.
 */
@Composable
fun getManualTestFormPasswordAndLocation(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {

    // Every type is in the single branch, so every device type gets the same two cards.
    return when (manualTest.type) {

        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem(content = {
                ManualTestFormPasswordAndLocationContent(
                    manualTest,
                    enabled,
                    passwordFocus,
                    model
                )
            }), CardWithScrollbarItem(content = {
                CheckInFormScrollBar()
            })


        )
    }
}

/**
 * Pattern-or-code password block plus a card that shows the unlock type display, the same for
 * every device type.
 */
@Composable
fun getManualTestFormPasswordType(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // Single branch for every type.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormPasswordTypeContent(
                    manualTest,
                    enabled,
                    passwordFocus,
                    model
                )
            },
            CardWithScrollbarItem {
                getManualTestFormDisplayUnlockTypeContent()
            }
        )
    }
}

/**
 * Location card first, then the colour card. The colour card gets the colors list and the
 * requester that focus should move to after a colour is chosen.
 */
@Composable
fun getManualTestFormDeviceColorAndLocation(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String> = emptyList(),
    nextFieldFocused: FocusRequester? = null
): List<CardWithScrollbarItem> {
    // Every type gets both cards.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormDeviceLocationContent() },
            CardWithScrollbarItem {
                getManualTestFormDeviceColor(
                    manualTest, colors, enabled, nextFieldFocused, model
                )
            }

        )
    }
}

/**
 * Main problem text area followed by a camera privacy shutter card, for every device type.
 */
@Composable
fun getManualTestFormMainProblem(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormMainProblemContent(manualTest, enabled, model)
            },
            CardWithScrollbarItem { getManualTestFormCameraPrivacyShutterContent() }
        )
    }
}

/**
 * Two layouts. Phones and tablets get content A plus the repaired-at card for smartphones;
 * watches, computers, consoles and other devices get content B with the other-device repaired-at
 * card.
 */
@Composable
fun getManualTestFormLiquidsAndRepairedAndCracked(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // The grouping here differs from the accessories and IMEI sections: watches fall into the
    // non-phone group.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormLiquidsAndRepairedAndCrackedContentA(
                    manualTest, enabled, model
                )
            },
            CardWithScrollbarItem { getManualTestFormRepairedAtSmartPhoneContent() }
        )

        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER -> listOf(
            CardWithScrollbarItem {
                getManualTestFormLiquidsAndRepairedAndCrackedContentB(
                    manualTest, enabled, model
                )
            },
            CardWithScrollbarItem { getManualTestFormRepairedAtOtherDeviceContent() }
        )
    }
}

/**
 * Options come from the model's accessoriesList when the model and that list exist. ?: only falls
 * back for null, so an empty list from the model is used as is rather than the stored text.
 */
@Composable
fun getManualTestFormAccessoriesLeft(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // Falls back to the "|"-separated accessories stored on the test
    val options = model?.state?.value?.accessoriesList
        ?: manualTest.areThereAccessoriesLeft
            .split("|").filter { it.isNotEmpty() }

    // The same two cards for every device type: the accessories selector fed with options, then
    // the serial number and VIN card.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormAccessoriesLeftContent(
                    options,
                    manualTest,
                    enabled,
                    model
                )
            },
            CardWithScrollbarItem { getManualTestFormSerialNumberAndVinContent() }
        )
    }
}

/**
 * Accessories section used by the current builders, with a next-focus target for the field after
 * it.
 */
@Composable
fun getManualTestFormAccessoriesLeftV2(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // Stored accessories look like "[a, b, c]"
    val areThereAccessoriesLeftOps =
        manualTest.areThereAccessoriesLeft
            .replace("[", "")
            .replace("]", "")
            .split(",").filter { it.isNotEmpty() }.map { it.trim() }

    // Unlike the older section, the model list is used only when it is non-null and non-empty;
    // otherwise the parsed stored value is used. A stored "[Case, USB Cable]" yields Case and USB
    // Cable, and the comma-joined "Case,USB Cable" written by the V2 selector parses to the same
    // two entries.
    val options =
        if(!model?.state?.value?.accessoriesList.isNullOrEmpty()){
            model?.state?.value?.accessoriesList
        }else { areThereAccessoriesLeftOps }



    // Selector card with the resolved options and next focus target, then a second card that
    // receives only the test.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormAccessoriesLeftV2ContentA(
                    options,
                    manualTest,
                    enabled,
                    nextFieldFocused,
                    model
                )
            },
            CardWithScrollbarItem { getManualTestFormAccessoriesLeftV2ContentB(manualTest) }
        )
    }
}

/**
 * Expression-bodied when. Phone types get IMEI and ICCID fields, the other hardware types a
 * required serial field, and OTHER an optional serial field; each field is followed by a 16 dp
 * spacer card.
 */
@Composable
fun getManualTestFormImeiAndBattery(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> = when (manualTest.type) {
    // IMEI and ICCID get separate cards, each followed by a spacer, so the card list scrolls them
    // one by one.
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE -> listOf(
        CardWithScrollbarItem { getManualTestFormImei(manualTest, enabled, imeiFocus, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
        CardWithScrollbarItem { getManualTestFormImeiIccid(manualTest, enabled, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )

    // No ICCID here. The imeiFocus holder goes to the serial field, so for these types the
    // accessories section's next target is the serial input.
    DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem { getManualTestFormSerial(manualTest, enabled, imeiFocus, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )

    // OTHER is the only type whose serial field is the optional variant.
    DeviceTypes.OTHER -> listOf(
        CardWithScrollbarItem { getManualTestFormSerialOptional(manualTest, enabled, imeiFocus, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )
}

/**
 * All types except OTHER get the brand and model field for listed devices; OTHER gets the variant
 * for unlisted ones. Both are followed by a 16 dp spacer.
 */
@Composable
fun getManualTestFormBrandAndModel(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> = when (manualTest.type) {
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem { getManualTestFormBrandAndModelAllDevices(manualTest, enabled, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )

    DeviceTypes.OTHER -> listOf(
        CardWithScrollbarItem { getManualTestFormBrandAndModelOthers(manualTest, enabled, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )
}

/**
 * Single colour card for every device type. colors defaults to an empty list and nextFieldFocused
 * to no target when a caller omits them.
 */
@Composable
fun getManualTestFormColor(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String>? = emptyList(),
    nextFieldFocused: FocusRequester? = null
): List<CardWithScrollbarItem> = when (manualTest.type) {
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.OTHER, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem {
            getManualTestFormColorSelector(
                manualTest,
                enabled,
                model,
                colors,
                nextFieldFocused
            )
        }
    )
}

/**
 * Issues text area with its spacer. issuesFocus is passed as a holder so the field can attach its
 * requester and earlier sections can focus it.
 */
@Composable
fun getManualTestFormIssuesList(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    issuesFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> = when (manualTest.type) {
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.OTHER, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem { getManualTestFormIssuesSelector(manualTest, enabled, issuesFocus, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) }
    )
}

/**
 * Comments text area and spacer. nextFieldFocused is where Done moves focus, which the builders
 * set to the Save button's requester.
 */
@Composable
fun getManualTestFormComments(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester? = null
): List<CardWithScrollbarItem> = when (manualTest.type) {
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.OTHER, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem { getManualTestFormCommentsField(manualTest, enabled, model, nextFieldFocused) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) }
    )
}

// Builds the "can the device be turned on" question, with its Yes/No choices and the labels for them.
@Composable
fun checkInManualTestFormCanDeviceTurnedOnComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    buttonMode: Boolean = false,
    moreDetailsIsFocused: Boolean = false,
    optionsButtonMode: List<StringItem> = listOf(),
) {
    // Capitalised Yes label. The list below holds only the Yes item; No is passed as a separate
    // argument.
    val yes = stringResource(MR.strings.checkins_device_manual_form_yes).replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() }
    // Mutable list passed to the selector as its Yes button set. The id "Yes" is the stored value
    // other sections compare canDeviceTurnedOn against, so it must not change.
    val possibleYesAndNoButtons: MutableList<StringItem> = mutableListOf(
        StringItem(id = "Yes", text = yes)
    )

    // The question and the reason label both get a trailing "*" to mark them as required.
    val question = stringResource(MR.strings.checkins_device_manual_form_can_test).replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() } + "*"
    val reason = stringResource(MR.strings.checkins_device_manual_form_why).replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() } + "*"
    // The No item has the fixed id "No"; only its label is localized.
    val no = StringItem(id = "No", text = stringResource(MR.strings.checkins_device_manual_form_no).replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() })

    // isFromYesNoQuestionInput carries the type-specific reason options built in
    // getManualTestFormCanYouTestDevice. The change callback is remembered against model and
    // manualTest, so each new copy of the test gets a lambda bound to that copy.
    CheckInManualTestFormButtonSelector(
        value,
        question,
        reason,
        no,
        possibleYesAndNoButtons,
        isForInput = true,
        isEnabled = enabled,
        isUsingDropList = true,
        useButtonTestComposable = buttonMode,
        isFromYesNoQuestionInput = optionsButtonMode,
        moreDetailsIsFocused = moreDetailsIsFocused,
        onTextValueChanged = remember(model, manualTest) {
            { it: String ->
                model?.checkInManualTestFormCanDeviceTurnedOnResult(manualTest, it)
            }
        },
    )
}

// Device "more details" text area. The placeholder depends on the device type; the field is
// only shown when the device is reported as not turning on.
@Composable
fun checkInManualTestFormDeviceMoreDetailsComposable(value: String, manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, nextFieldFocused: FocusRequester, model: CheckInManualTestFormComponent.Model?, onFocusChanged: ((FocusState) -> Unit)? = null) {
    // The focus manager and scope are captured by nextFocusAction below.
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // The placeholder depends on the device type: touch devices get the touch prompt, computers
    // and consoles the "any other reason" prompt, OTHER the screen prompt. The when has no else,
    // so a new device type needs a placeholder here.
    val placeholder = when(manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.TABLET -> {
            stringResource(MR.strings.checkins_device_manual_more_details_touch)
        }
        DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE -> {
            stringResource(MR.strings.checkins_device_manual_any_other_reason)
        }
        DeviceTypes.OTHER -> {
            stringResource(MR.strings.checkins_device_manual_more_details_screen)
        }
    }
    // Shown only for a known answer other than "Yes". With null or "Yes" an empty Row is composed
    // instead, so the card shows nothing.
    if (manualTest.canDeviceTurnedOn != null && manualTest.canDeviceTurnedOn != "Yes") {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 15.dp)){
            // Empty 210 dp column used as an indent, so the text area starts under the answer area
            // instead of under the label.
            Column(modifier = Modifier.width(210.dp)){

            }
            Column(modifier = Modifier.width(725.dp)){
                // Keyed on the focus manager, scope and target requester, so a new target gets a
                // fresh action rather than a stale capture.
                val nextFocusAction = remember(focusManager, scope, nextFieldFocused) {
                    {
                        try {
                            // Moves focus to the next element in traversal order first, then
                            // launches a coroutine that calls nextField with the target requester.
                            focusManager.moveFocus(FocusDirection.Next)
                            scope.launch {
                                nextField(nextFieldFocused)
                            }
                        } catch (e: Exception) {
                            // Exceptions from either step are logged and swallowed, so pressing
                            // Next never crashes the form.
                            logger.i(e = e)
                        }
                        // The explicit Unit makes the lambda's type () -> Unit instead of the try
                        // expression's type.
                        Unit
                    }
                }

                // staticValue is true when the form is disabled. onFocusChanged is passed through
                // so the caller can track this field's focus.
                ManualFormCustomTextArea(value = value,
                    placeholder = placeholder,
                    staticValue = enabled.not(),
                    nextFieldAction = nextFocusAction,
                    onValueChanged = remember(model, manualTest) {
                        {
                            // Sends the typed details with the test's id; the trailing Unit keeps
                            // the lambda's return type Unit.
                            model?.updatecanDeviceTurnedOn(manualTestId = manualTest.id, it)
                            Unit
                        }
                    },
                    onFocusChanged = onFocusChanged

                )
            }
        }

    }else{
        // Row for the null or "Yes" case; it has no content.
        Row(verticalAlignment = Alignment.Top
        ){
        }
    }
}

/*
 * Password section of the manual test form: the password type selector
 * followed by either the code password field or the pattern entry.
 */
@Composable
fun checkInManualTestFormPasswordTypeComposable(
    password: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    // Colours the code-password and pattern labels while the password field has focus.
    val passwordIsFocused = remember { mutableStateOf(false) }
    // The flags are remembered without keys, so they take their initial value from
    // devicePasswordType only on the first composition. After that only the selector callback
    // below changes them; a later change of devicePasswordType from elsewhere does not move them.
    val codePassword = remember { mutableStateOf(manualTest.devicePasswordType == 2) }
    val patternPassword = remember { mutableStateOf(manualTest.devicePasswordType == 1) }
    // Set by pointer enter and exit on the delete button's container.
    val deleteIsFocus = remember { mutableStateOf(false) }


    // The ids "Pattern Password" and "Code Password" are the values the selector reports back.
    // onChangeText matches them literally, so changing an id means changing its branch too.
    val itemsPasswordType = mutableListOf(
        StringItem(
            "Pattern Password",
            stringResource(MR.strings.pattern_lock).replaceFirstChar {
                if (it.isLowerCase()) it.titlecase() else it.toString()
            }
        ),
        StringItem(
            "Code Password",
            stringResource(MR.strings.password_code).replaceFirstChar {
                if (it.isLowerCase()) it.titlecase() else it.toString()
            }
        )
    )
    // One row holds the type selector and, to its right, the code or pattern input for the chosen
    // type.
    Row(verticalAlignment = Alignment.CenterVertically){
        // 1 = pattern, 2 = code
        val passwordType = when(manualTest.devicePasswordType){
            1 -> "Pattern Password"
            2 -> "Code Password"
            else -> ""
        }

        // Required-field label for the type selector.
        val passwordTextFieldLabel = stringResource(MR.strings.password_type).
        replaceFirstChar { if (it.isLowerCase())
            it.titlecase() else it.toString() } +"*"

        Column {
            // Each branch sets the two visibility flags and writes the new devicePasswordType,
            // keeping devicePassword as it is. Any id other than the two known ones hides both
            // inputs and stores type 0.
            CheckInManualTestFormButtonSelector(
                text = passwordType,
                providedLabel = passwordTextFieldLabel,
                isFormEnabled = enabled,
                items = itemsPasswordType,
                onChangeText = {
                    when(it){
                        "Pattern Password"-> {
                            patternPassword.value = true
                            codePassword.value = false
                            model?.onTestChange(manualTest.copy(devicePasswordType = 1))
                        }
                        "Code Password"-> {
                            patternPassword.value = false
                            codePassword.value = true
                            model?.onTestChange(manualTest.copy(devicePasswordType = 2))
                        }
                        else-> {
                            codePassword.value = false
                            patternPassword.value = false
                            model?.onTestChange(manualTest.copy(devicePasswordType = 0))
                        }
                    }
                }
            )
        }
        // Code entry: a divider, a label and a single-line field limited to 4 characters by
        // maxLength.
        if (codePassword.value) {
            Column(modifier = Modifier.padding(start = 49.dp, end = 35.5.dp)) {
                VerticalDividerUI(
                    height = 70.dp
                )
            }
            // 155 dp label column, turning blue while the field is focused.
            Column(modifier = Modifier.width(155.dp)) {
                Text(
                    text = stringResource(MR.strings.checkins_device_manual_device_password).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }+"*",
                    color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // 282 dp field column with 31 dp gap after the label.
            Column(modifier = Modifier.width(282.dp).padding(start = 31.dp)) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // Each edit writes devicePassword through onTestChange with a copy of the
                    // current test; focus changes drive the label colour.
                    ThemeTextField(
                        value = password,
                        modifier = Modifier.onFocusChanged { passwordIsFocused.value = it.isFocused },
                        placeholder = "",
                        enabled = enabled,
                        singleLine = true,
                        maxLength = 4,
                        onValueChange = {
                            model?.onTestChange(manualTest.copy(devicePassword = it))
                        }
                    )
                }
            }
        }

        // Pattern entry: a read-only field showing the stored sequence, a delete button, and the
        // 3x3 dot grid.
        if (patternPassword.value) {
            Column(modifier = Modifier.padding(start = 10.dp, end = 10.dp)) {
                VerticalDividerUI(
                    height = 70.dp
                )
            }
            // 400 dp row with the field column on the left and the dot grid on the right, spread
            // with SpaceAround.
            Row(
                modifier = Modifier.width(400.dp),
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                Column(
                    modifier = Modifier.width(235.dp),
                    verticalArrangement = Arrangement.Center
                ) {
                    // Instruction label above the field, coloured like the other password labels
                    // on focus.
                    Text(
                        text = stringResource(MR.strings.draw_your_pattern).replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        },
                        modifier = Modifier.padding(vertical = 10.dp).fillMaxWidth(),
                        color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.regular,
                        textAlign = TextAlign.Start,
                        lineHeight = 18.sp,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The Box stacks the text field and the delete button column so the button
                    // sits over the field's right end.
                    Box {
                        Column(
                            modifier = Modifier
                                .width(235.dp)
                                .height(55.dp)
                        ) {
                            // Read-only mirror of devicePassword, for example "1-5-9" for a
                            // pattern through dots 1, 5 and 9. onValueChange is a no-op because
                            // edits come only from the dot grid or the delete button.
                            ThemeTextField(
                                value = password,
                                placeholder = stringResource(MR.strings.pattern_order).replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                },
                                maxLength = 20,
                                onValueChange = {},
                                readOnly = true,
                                textStyle = TextStyle.Default,
                                height = 40.dp,
                                trailingIcon = VectorIcons.CHECKED_ICON
                            )
                        }
                        // Drawn after the text field in the same Box, end-aligned and vertically
                        // centred on the 40 dp field.
                        Column(
                            modifier = Modifier.width(235.dp).height(40.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.End
                        ) {
                            // The 30 dp container tracks pointer enter and exit in deleteIsFocus.
                            Column(
                                modifier = Modifier
                                    .padding(5.dp)
                                    .onPointerEvent(PointerEventType.Enter) {
                                        deleteIsFocus.value = true
                                    }
                                    .onPointerEvent(PointerEventType.Exit) {
                                        deleteIsFocus.value = false
                                    }
                                    .size(30.dp)
                            ) {
                                // The delete icon appears only when a pattern is stored. Clicking
                                // it writes an empty devicePassword, which also clears the grid's
                                // points on its next composition.
                                if (password.isNotEmpty()) {
                                    IconButtonUI(
                                        onClick = {
                                            model?.onTestChange(manualTest.copy(devicePassword = ""))
                                        },
                                        icon = "icons/delete-pattern.svg",
                                        hoverIcon = "icons/delete-pattern-hover.svg",
                                        iconSize = 25.dp,
                                        buttonSize = 25.dp,
                                        backgroundColor = Color(0xFFEFEFEF),
                                    )
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.width(10.dp))
                // The grid reads the stored pattern and reports each change through onChange,
                // which writes it back as devicePassword.
                PatternCodeComposable(
                    manualTest.devicePassword,
                    inputMode = enabled,
                    onChange = {
                        model?.onTestChange(manualTest.copy(devicePassword = it))
                    }
                )
            }
        }
    }
}

// Pattern-code input: a canvas with the connecting path, and a 3x3 grid of dots that react to hover and selection.
@Composable
fun PatternCodeComposable(
	devicePassword: String,
	inputMode: Boolean,
	onChange: (String) -> Unit
) {
	// Selected dot numbers in the order they were added, remembered across recompositions. hovers
	// holds the dots currently under the pointer.
	val points = remember { mutableStateListOf<Int>() }
	val hovers = remember { mutableStateListOf<Int>() }
	// A new Path is created on each composition and handed to drawPatternPath.
	val path = Path()
	val hoverColor = Color(0xFFEBEDFF)
	val selectedColor = Color(0xFF818CF7)
	val noHoverColor = Color(0xFFEFEFEF)
	val textHoverColor = Color(0xFF626FF5)
	val textSelectedColor = Color(0xFFFFFFFF)
	val textNoHoverColor = Color(0xFF434343)
	val pathColor = Color(0xFF818CF7)

	// Syncs points from the stored string. An empty password clears the selection; otherwise each
	// "-"-separated number not yet present is appended. For "3-5-3-x" that gives 3 and 5: the
	// second 3 is a duplicate and "x" is not a number.
	if (devicePassword.isEmpty()) {
		points.clear()
	} else {
		devicePassword.split("-").forEach {
			val dotNumber = it.toIntOrNull()
			if (dotNumber != null && !points.contains(dotNumber)) {
				points.add(dotNumber)
			}
		}
	}

	Box(
		contentAlignment = Alignment.Center
	) {
		// Keyed on the password and the path; the lambda draws the connecting path for the stored
		// pattern.
		val onDraw: DrawScope.() -> Unit = remember(devicePassword, path) {{
			drawPatternPath(devicePassword, path, pathColor, this)
		}}
		// Canvas and dot grid share the same 120 by 120 dp area in a centred Box. The Canvas comes
		// first, so the path is drawn beneath the dots.
		Canvas(
			modifier = Modifier
				.width(120.dp)
				.height(120.dp),
			onDraw = onDraw
		)

		Column(
			modifier = Modifier
				.width(120.dp)
				.height(120.dp),
			verticalArrangement = Arrangement.Center,
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			// counter takes 1, 4 and 7, one value per row, and each row adds i = 0, 1, 2, so the
			// rows hold dots 1-3, 4-6 and 7-9.
			var counter = 1
			while (counter <= 9) {
				Row(
					horizontalArrangement = Arrangement.Start,
					verticalAlignment = Alignment.Top
				) {
					for (i in 0 until 3) {
						val number = counter + i
						// Selection wins over hover, and hover over the idle colour; the text
						// colour below follows the same order.
						val dotColor = if (points.contains(number)) selectedColor
							else if (hovers.contains(number)) hoverColor
							else noHoverColor
						val textColor = if (points.contains(number)) textSelectedColor
							else if (hovers.contains(number)) textHoverColor
							else textNoHoverColor
						// Each dot is 28 dp with 3 dp padding on every side, so a row is 3 x 34 =
						// 102 dp wide and fits inside the 120 dp grid. The hand cursor is shown
						// only in input mode.
						Surface(
							modifier = Modifier
								.padding(3.dp)
								.size(28.dp)
								.onPointerEvent(PointerEventType.Enter, onEvent = remember(number) {
									{ event ->
										onDotEnter(hovers, number, this, event)
									}
								})
								.onPointerEvent(PointerEventType.Exit, onEvent = remember(number) {
									{ event ->
										onDotExit(hovers, number, this, event)
									}
								})
								.pointerHoverIcon(if (inputMode) PointerIcon.Hand else PointerIcon.Default),
							shape = CircleShape,
							color = dotColor,
							contentColor = dotColor,
							elevation = 0.dp
						) {
							// dotContent receives the input mode, the dot number, the change
							// callback, the current points and the text colour.
							dotContent(inputMode, number, onChange, points, textColor)
						}
					}
				}
				// Steps to the first dot of the next row; the loop ends once counter reaches 10.
				counter+=3
			}
		}
	}
}

// Draws the main problem field: a row with the customer concern label and a text area.
@Composable
fun checkInManualTestFormMainProblemComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    // Colours the label while the text area has focus.
    val isMpFocused = remember { mutableStateOf(false) }
    // The placeholder names the part the customer concern is about
    val manualDescription = when (manualTest.type) {
        else -> stringResource(MR.strings.checkins_device_manual_customer_concern_screen)
    }
    // Placeholder with its first character titlecased.
    val mainProblemStringFill = manualDescription
        .replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        }

    // Label column of 175 dp, then a 756 dp text area column with 31 dp start padding, the same
    // grid the other text fields use.
    Row(modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically) {

        Column (
            modifier = Modifier.width(175.dp)
        ) {
            // Required label for the concern text, marked with "*".
            val problemIcon = stringResource(MR.strings.checkins_device_manual_customer_according_customer)
                .replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                } + "*"

            Text(
                text = problemIcon,
                fontSize = 15.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.Normal,
                lineHeight = 18.sp,
                color = if (isMpFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                overflow = TextOverflow.Ellipsis,
            )

        }

        Column (
            modifier = Modifier
                .width(756.dp)
                .padding(start = 31.dp)
        ) {

        // disabled mirrors !enabled. Each edit calls onUpdateMainProblem with the test and the new
        // text.
        ManualFormCustomTextArea(
            value = value,
            placeholder = mainProblemStringFill,
            disabled = !enabled,
            onFocusChange = { isMpFocused.value = it.isFocused },
            onValueChanged = {
                model?.onUpdateMainProblem(manualTestUi = manualTest, mainProblem = it)
            }
        )
        }
    }
}

// Lays out the liquids, previously repaired and cracked glass questions as a row of
// Yes/No selectors separated by vertical dividers.
@Composable
fun checkInManualTestFormLiquidsAndRepairedAndCrackedComposable(
    wasDeviceInContactWithLiquids: String,
    wasDevicePreviouslyRepaired: String,
    backGlassCracked: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    // Yes/No options shared by all three questions. The ids are the stored values; the labels are
    // not capitalised here.
    val options = mutableListOf(
        StringItem("Yes", stringResource(MR.strings.checkins_device_manual_form_yes)),
        StringItem("No", stringResource(MR.strings.checkins_device_manual_form_no))
    )
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Each question writes through its own model callback with the chosen option id.
            CheckInManualTestFormButtonSelector(
                selectedValue = wasDeviceInContactWithLiquids,
                labelOption = "${stringResource(MR.strings.checkins_device_manual_contact_liquids)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }}*",
                options = options,
                enabled = enabled,
                select = { option ->
                    model?.checkInTestWasDeviceContactWithLiquidsWithoutTextChanged(manualTest, option)
                }
            )
        }


        // Divider column with fixed side padding so the three questions keep equal spacing.
        Column(
            modifier = Modifier.padding(start = 15.dp, end = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalDividerUI(70.dp)
        }


        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // maxWidth and verticalPadding size this selector's area; the glass question below
            // uses 124 dp and 10 dp instead.
            CheckInManualTestFormButtonSelector(
                selectedValue = wasDevicePreviouslyRepaired,
                labelOption = "${stringResource(MR.strings.checkins_device_manual_previously_repaired)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }}*",
                options = options,
                enabled = enabled,
                maxWidth = 152.dp,
                verticalPadding = 24.dp,
                select = { option ->

                    model?.checkInTestWasDeviceRepairedWithoutTextChanged(manualTest, "$option")
                }
            )
        }


        Column(
            modifier = Modifier.padding(start = 15.dp, end = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalDividerUI(70.dp)
        }


        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // "$option" turns the option into a String before it reaches the model.
            CheckInManualTestFormButtonSelector(
                selectedValue = backGlassCracked,
                labelOption = "${stringResource(MR.strings.checkins_device_manual_glass_cracked)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }}*",
                options = options,
                enabled = enabled,
                maxWidth = 124.dp,
                verticalPadding = 10.dp,
                select = { option -> model?.checkInTestBackGlassCrackedWithoutTextChanged(manualTest, "$option") }
            )
        }
    }
}

// Builds the accessories-left selector of a manual check-in test form: fills the option rows
// according to the device type, then shows the multiple selector.
@Composable
fun checkInManualTestFormAreThereAccessoriesLeftComposable(
    optionsList: List<String>,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    //'None', 'Case', 'Headphones', 'Charging Adapter', 'USB Cable', 'SIM Card', 'Memory Card', 'Other'
    val sAccessoriesFirstRow : MutableList<StringItem> = mutableListOf<StringItem>()
    // Only the COMPUTER and CONSOLE branches fill the second row; every other type leaves it
    // empty.
    val sAccessoriesSecondRow : MutableList<StringItem> = mutableListOf<StringItem>()
    // The first-row "Other" flag starts false and is set only by the SMARTWATCH, LAPTOP and OTHER
    // branches. The second-row flag starts false and is set by the remaining branches.
    val showOtherFirstRow = mutableStateOf(false)
    // Neither flag is remembered, so both start false on every composition and the branch below
    // sets one of them again.
    val showOtherSecondRow = mutableStateOf(false)
    // Each DeviceTypes case has a branch that fills the rows with fixed ids and localized,
    // capitalised labels. The ids are what the callback stores.
    when(manualTest.type) {
        DeviceTypes.SMARTPHONE,
        DeviceTypes.TABLET,
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID -> {
            // Phones and tablets get seven first-row items. The second row stays empty, but
            // showOtherSecondRow makes the selector draw a second row holding only the Other
            // button.
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Headphones", stringResource(MR.strings.checkins_device_manual_headphones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("USB Cable", stringResource(MR.strings.checkins_device_manual_usb).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("SIM Card", stringResource(MR.strings.checkins_device_manual_sim).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Memory Card", stringResource(MR.strings.checkins_device_manual_memory).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherSecondRow.value = true
        }

        // Watches list band and charger, with Other at the end of the first row.
        DeviceTypes.SMARTWATCH -> {
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Band", stringResource(MR.strings.checkins_device_manual_band).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charger", stringResource(MR.strings.checkins_device_manual_charger).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherFirstRow.value = true
        }

        // Laptops list case, charging adapter, charging cable and external storage, with Other in
        // the first row.
        DeviceTypes.LAPTOP -> {
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charging Cable", stringResource(MR.strings.checkins_device_manual_charging_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("External Storage", stringResource(MR.strings.checkins_device_manual_external_storage).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherFirstRow.value = true
        }

        // Computers fill both rows: peripherals and cables first, adapters second, Other after
        // them.
        DeviceTypes.COMPUTER -> {
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Keyboard", stringResource(MR.strings.checkins_device_manual_keyboard).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Mouse", stringResource(MR.strings.checkins_device_manual_mouse).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("HDMI Cable", stringResource(MR.strings.checkins_device_manual_hdmi).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("External Storage", stringResource(MR.strings.checkins_device_manual_external_storage).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            sAccessoriesSecondRow.apply {
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Power Adapter", stringResource(MR.strings.checkins_device_manual_power_adapter).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherSecondRow.value = true
        }

        // Consoles put the charging adapter alone in the second row, followed by Other.
        DeviceTypes.CONSOLE -> {
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Controller", stringResource(MR.strings.checkins_device_manual_controller).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Headphones", stringResource(MR.strings.checkins_device_manual_headphones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("HDMI Cable", stringResource(MR.strings.checkins_device_manual_hdmi).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Game Disc/Card", stringResource(MR.strings.checkins_device_manual_power_game_disc).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            sAccessoriesSecondRow.apply {
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherSecondRow.value = true
        }

        DeviceTypes.OTHER -> { // 'None', 'Power Cable', 'Charging Adapter', 'Batteries', 'Other'
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Batteries", stringResource(MR.strings.checkins_device_manual_batteries).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherFirstRow.value = true
        }
    }

    // Positional arguments: stored values, the required title, the "which ones" text, null for the
    // other caption, both rows, the two Other flags, enabled, and 0 as the maximum length. A
    // maximum length of 0 hides the character-count caption.
    manualTestFormMultipleSelector(optionsList,
        "${stringResource(MR.strings.checkins_device_manual_accessories_left)
            .replaceFirstChar { 
                if (it.isLowerCase()) it.titlecase() else it.toString() 
            }}*",
        stringResource(MR.strings.checkins_device_manual_which_ones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        null,
        sAccessoriesFirstRow, sAccessoriesSecondRow,
        showOtherFirstRow.value,
        showOtherSecondRow.value,
        enabled,
        0,
        { option, isOther ->
            run {
                // Rebuilds the selection from the model's comma-separated sAccessoriesLeft. For
                // example "Case, USB Cable" becomes Case and USB Cable after trimming, and empty
                // segments are dropped.
                model?.let { modely ->
                    var selectedOptions = modely.sAccessoriesLeft.split(",")
                        .filter { it.isNotEmpty() }
                        .map { it.trim() }.toMutableList()
                    //Reset it
                    if (selectedOptions.contains("None") && option.isNotEmpty()) {
                        // With None selected and a non-empty option chosen, the selection is
                        // trimmed. With Other present and more than two entries only None entries
                        // remain; without Other and with more than one entry, None is dropped.
                        if (selectedOptions.contains("Other")) {
                            if (selectedOptions.size > 2) {
                                selectedOptions =
                                    selectedOptions.filter { it == "None" && it != "Other" }
                                        .toMutableList()
                            }
                        } else if (selectedOptions.size > 1) {
                            selectedOptions =
                                selectedOptions.filter { it != "None" }
                                    .toMutableList()
                        }
                    }
                    //Change "Other" selection
                    if (selectedOptions.contains("None") && isOther.not()) {
                        // While None is still selected and the change is not free text, only None
                        // entries remain; free text clears the whole selection instead.
                        selectedOptions =
                            selectedOptions.filter { it == "None" && it != "Other" }
                                .toMutableList()
                    } else if (isOther) {
                        selectedOptions.clear()
                    }
                    //Add or delete options
                    if (selectedOptions.contains(option)) {
                            // An already selected option is removed. Otherwise free text and None
                            // are appended, and any other option replaces the whole selection.
                            // From ["None"] choosing Case gives ["Case"]; from ["Case"] choosing
                            // USB Cable gives ["USB Cable"].
                            selectedOptions = selectedOptions.filter { it != option }
                                .toMutableList()
                    } else {
                        if (isOther || option == "None")
                            selectedOptions.add(option)
                        else
                            selectedOptions.apply {
                                clear()
                                add(option)
                            }
                    }
                    // Joined with "," and no spaces, e.g. "Case,USB Cable"; the split above trims
                    // spaces, so both spellings read back the same.
                    modely.onSelectedSAccessoriesLeft(selectedOptions.joinToString(","))
                }
            }
        })
}

/*
 * Builds the accessories-left selector for a manual test: fills the first and second rows of
 * options depending on the device type, then passes the state on to the selector.
 */
@Composable
fun checkInManualTestFormAreThereAccessoriesLeftV2Composable(
    optionsList: List<String>,
    additionalAccessories: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    model: CheckInManualTestFormComponent.Model?
) {
    // Plain lists, rebuilt on every composition.
    val listFirstRow = mutableListOf<StringItem>()
    val listSecondRow = mutableListOf<StringItem>()
    // Not remembered: each composition starts both flags at false and the matching branch sets
    // one.
    val showOtherCheckedFirstListState = mutableStateOf(false)
    val showOtherCheckedSecondListState = mutableStateOf(false)

    // Same option sets per type as the older selector, except that laptops do not list a charging
    // cable here.
    when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.TABLET -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Headphones", stringResource(MR.strings.checkins_device_manual_headphones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("USB Cable", stringResource(MR.strings.checkins_device_manual_usb).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("SIM Card", stringResource(MR.strings.checkins_device_manual_sim).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Memory Card", stringResource(MR.strings.checkins_device_manual_memory).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            // Phones and tablets show Other on its own in a second row.
            showOtherCheckedSecondListState.value = true
        }
        // Watches show Other at the end of the first row.
        DeviceTypes.SMARTWATCH -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Band", stringResource(MR.strings.checkins_device_manual_band).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Charger", stringResource(MR.strings.checkins_device_manual_charger).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedFirstListState.value = true
        }
        // Laptops show Other at the end of the first row.
        DeviceTypes.LAPTOP -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("External Storage", stringResource(MR.strings.checkins_device_manual_external_storage).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedFirstListState.value = true
        }
        // Computers put adapters in a second row and Other after them.
        DeviceTypes.COMPUTER -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Keyboard", stringResource(MR.strings.checkins_device_manual_keyboard).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Mouse", stringResource(MR.strings.checkins_device_manual_mouse).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("HDMI Cable", stringResource(MR.strings.checkins_device_manual_hdmi).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("External Storage", stringResource(MR.strings.checkins_device_manual_external_storage).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            listSecondRow.addAll(
                listOf(
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Power Adapter", stringResource(MR.strings.checkins_device_manual_power_adapter).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedSecondListState.value = true
        }
        // Consoles put the charging adapter in a second row and Other after it.
        DeviceTypes.CONSOLE -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Controller", stringResource(MR.strings.checkins_device_manual_controller).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Headphones", stringResource(MR.strings.checkins_device_manual_headphones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("HDMI Cable", stringResource(MR.strings.checkins_device_manual_hdmi).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Game Disc/Card", stringResource(MR.strings.checkins_device_manual_power_game_disc).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            listSecondRow.addAll(
                listOf(
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedSecondListState.value = true
        }
        // OTHER shows power cable, charging adapter and batteries, with Other in the first row.
        DeviceTypes.OTHER -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Batteries", stringResource(MR.strings.checkins_device_manual_batteries).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedFirstListState.value = true
        }
    }

    // otherValue is the stored additional-accessories text shown in the Other field.
    // onCommentChange writes that text to additionalAccessories; onOptionSelected stores the
    // chosen ids joined with ",". For example ["Case","USB Cable"] becomes "Case,USB Cable", which
    // the accessories section parses back into the same two ids.
    manualTestFormMultipleSelectorV2(
        valuesList = optionsList,
        otherValue = additionalAccessories,
        title = stringResource(MR.strings.checkins_device_manual_accessories_left).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        } + "*",
        otherText = stringResource(MR.strings.checkins_device_manual_which_ones).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        },
        otherPlaceHolder = stringResource(MR.strings.checkins_device_manual_additional_accessories).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        },
        firstRow = listFirstRow,
        secondRow = listSecondRow,
        showOtherInFirstRow = showOtherCheckedFirstListState.value,
        showOtherInSecondRow = showOtherCheckedSecondListState.value,
        enabled = enabled,
        nextFieldFocused = nextFieldFocused,
        onCommentChange = { text: String ->
            model?.onTestChange(manualTest.copy(additionalAccessories = text))
        },
        onOptionSelected = { selected: List<String> ->
            model?.onTestChange(manualTest.copy(areThereAccessoriesLeft = selected.joinToString(",")))
        }
    )
}


// Builds the IMEI or serial-number row of the manual test form: the label on the left
// and the input surface on the right. The label text depends on the device type.
@Composable
fun checkInManualTestFormImeiComposable(
    imei: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    // Colours the label while the field has focus.
    val isFocused = remember { mutableStateOf(false) }
    // Label by device type: the IMEI/SN text for phones, watches and tablets, the serial number
    // text for computers and consoles, the IMEI SN text for OTHER; each gets a trailing "*".
    val text = when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.TABLET ->
            stringResource(MR.strings.checkins_device_manual_imei_slash_sn)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"

        DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE ->
            stringResource(MR.strings.checkins_device_manual_serial_number)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"

        DeviceTypes.OTHER ->
            stringResource(MR.strings.checkins_device_manual_imei_sn)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"
    }
    // The placeholder follows the same split, but phones, watches and tablets get the IMEI SN
    // text; it also ends in "*".
    val placeholderText = when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.TABLET ->
            stringResource(MR.strings.checkins_device_manual_imei_sn)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"

        DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE ->
            stringResource(MR.strings.checkins_device_manual_serial_number)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"

        DeviceTypes.OTHER ->
            stringResource(MR.strings.checkins_device_manual_imei_sn)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.width(175.dp)) {
            Text(
                text = text,
                color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        // 453 dp input column with a 31 dp gap after the 175 dp label column.
        Column(modifier = Modifier.width(453.dp).padding(start = 31.dp)) {
            // The field attaches imeiFocus.value as its requester, so sections that share the
            // holder can move focus here. Each edit goes to the model's onImeiChanged with the
            // test and the new text.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                // The placeholder is shown while the field is empty.
                BasicTextField(
                    value = imei,
                    onValueChange = { model?.onImeiChanged(manualTest, it) },
                    enabled = enabled,
                    singleLine = true,
                    modifier = Modifier
                        .focusRequester(imeiFocus.value)
                        .onFocusChanged { isFocused.value = it.isFocused },
                    decorationBox = { innerTextField ->
                        Box {
                            // The placeholder is drawn only while imei is empty, and the inner
                            // field is drawn after it in the same Box.
                            if (imei.isEmpty()) {
                                Text(text = placeholderText)
                            }
                            innerTextField()
                        }
                    }
                )
            }
        }
    }
}

@Composable
fun checkInManualTestFormImeiCheckComposable(
    imei: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Colours the label while the IMEI field has focus.
    val imeiIsFocused = remember { mutableStateOf(false) }
    // Controls the IMEI history alert; its onClose sets it back to false.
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
        // 360 dp field column, leaving room on the right for the verification badge or the Run
        // button.
        Column(modifier = Modifier.width(width = 360.dp)
            .padding(start = 31.dp),
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
            ) {
                    // onValueChanged passes only the text to the model's onImeiChanged.
                    // imeFocusNext is null, so the field is given no next target.
                    ImeiTextFieldComposable(
                        enabled = enabled,
                        imei = imei,
                        manualTest = manualTest,
                        model = model,
                        imeiFocus = imeiFocus,
                        isFocused = imeiIsFocused,
                        onValueChanged = { model?.onImeiChanged(it) },
                        imeFocusNext = null
                    )
            }
        }
        Column(modifier = Modifier.padding(start = 20.dp)) {
            // Nothing is drawn in this column for a disabled form.
            if (enabled) {
                // A verified IMEI shows a passed badge; anything else shows the Run button.
                if (model?.state?.value?.imeiVerified == true) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFFAFAFB),
                        contentColor = Color(0xFFFAFAFB),
                        elevation = 0.dp
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Icon-only button with an empty click handler, showing the OK icon
                            // with the passed status as its description.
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
                                // Passed label; uppercaseChar is applied to the first character
                                // whatever its case.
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
                                // History icon button, also with an empty click handler.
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
                    // Run sends the current text to onRunImei. It is enabled only once the text
                    // has at least 15 characters: 14 characters keep it disabled, 15 enable it.
                    ThemeButton(
                        onClick = { model?.onRunImei(imei) },
                        text = stringResource(MR.strings.diagnostic_manual_test_imei_run)
                            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                        enabled = imei.length >= 15,
                        height = 44.dp
                    )
                }
            }
        }
    }
    if (showModal) {
        // Missing state values fall back to status "CLEAN", an empty history and the current time
        // as creation date.
        ImeiHistoryAlertComposable(
            imei = imei,
            imeiStatus = model?.state?.value?.imeiStatus ?: "CLEAN",
            imeiHistory = model?.state?.value?.imeiHistory ?: emptyList(),
            onClose = { showModal = false },
            creationDate = model?.state?.value?.checkIn?.created ?: Clock.System.now()
        )
    }
}

@Composable
fun checkInManualTestFormBatteryComposable(battery:String, manualTest: CheckInTest.CheckInManualTest, enabled : Boolean, model: CheckInManualTestFormComponent.Model?){
    // Colours the label while the battery field has focus.
    val batteryIsFocused = remember { mutableStateOf(false) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        //Label
        Column(
            modifier = Modifier
                .width(175.dp)
        ) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_battery_health).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                color = when(batteryIsFocused.value) {
                    true -> Color(0xFF626FF5)
                    false -> Color(0xFF434343)
                },
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        //Envoltorio
        Column (
            modifier = Modifier
                .width (360.dp)
                .padding(start = 31.dp)
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                // The field inside the surface comes from checkInManualTestFormBatteryContent and
                // reports focus through the shared holder.
                checkInManualTestFormBatteryContent(battery, enabled, model, manualTest, batteryIsFocused)
            }
        }
    }
}

// Two composables that draw a single name line for a device
// brand row and a device model row, using the shared Roboto light font.
@Composable
fun ddlBrandListRow(item: DeviceBrand){
    // List row for a brand: only its name, in 11 sp light grey.
    Text(item.name, color = Color(0xFF777777), fontSize = 11.sp,fontWeight = FontWeight.Normal,fontFamily = Roboto.light)
}
@Composable
fun ddlModelListRow(item: DeviceModel){
    // List row for a model, styled like the brand row.
    Text(item.name, color = Color(0xFF777777), fontSize = 11.sp,fontWeight = FontWeight.Normal,fontFamily = Roboto.light)
}

@Composable
fun brandModelOnlyInputsComposable(
    brand: String,
    deviceModel: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Each input has its own focus flag that colours its label.
    val brandIsFocused = remember {
        mutableStateOf(false)
    }
    val modelIsFocused = remember {
        mutableStateOf(false)
    }

    // Local constant compared in the model column below.
    val fakeColor: String = "isFakeColor"

    // Brand label, brand field, divider, model label, model field, left to right.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Device Manual Device Brand Label
        Column(
            modifier = Modifier
                    .width(175.dp)
        ) {
            Text(
                    text = "${stringResource(MR.strings.checkins_device_manual_device_brand).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }}*",
                    color = if(brandIsFocused.value) Color(0xff626FF5) else Color(0xff434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis
            )
        }

        // Device Brand Input text field
        Column(
            modifier = Modifier
                    .width(262.dp)
                    .padding(start = 31.dp)
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Surface(
                        shape = RoundedCornerShape(12.dp),
                        contentColor = Color(0xffF4F5F6),
                        color = Color(0xffF4F5F6),
                        elevation = 0.dp
                ) {
                    // Brand edits write deviceManufacturer; focus changes only update the label
                    // colour.
                    CheckInManualTestTextField(
                            enabled = enabled,
                            focusedBorder = CheckInManualTestForm.BorderColor(
                            color = MaterialTheme.colors.borderComboTextFieldFocusedColor,
                            width = 1.dp
                        ),
                            value = brand,
                        onValueChange = {
                            model?.onTestChange(manualTest.copy(deviceManufacturer = it))
                        },
                        isError = false,
                        backgroundColor = MaterialTheme.colors.surfaceTextFieldBackgroundColor,
                        onFocusChanged = {
                            brandIsFocused.value = it.isFocused
                            if (it.isFocused) {
                            }
                        }
                    )
                }
            }
        }

        // Divider between brand and model with 59 dp and 40.5 dp side padding.
        Column(
            modifier = Modifier
                    .padding(start = 59.dp, end = 40.5.dp)
        ) {
            VerticalDividerUI(70.dp)
        }

        // Device Manual Device Model label
        Column(
            modifier = Modifier
                    .padding(end = 45.dp)
        ) {
            Text(
                text = "${stringResource(MR.strings.checkins_device_manual_device_model).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }}*",
                color = if(modelIsFocused.value) Color(0xff626FF5) else Color(0xff434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Device Model Input text field
        Column(
            modifier = Modifier.width(242.dp)
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    contentColor = Color(0xffF4F5F6),
                    color = Color(0xffF4F5F6),
                    elevation = 0.dp
                ) {
                    if (fakeColor == "isRealColor") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CheckInManualTestColorCircleOutlined(
                                fillColor = Color.Blue,
                                outlineColor = Color.Black,
                                radius = 10.dp
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(
                                    text = "BLUE",
                                    color = Color.Black,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = Roboto.regular,
                                    lineHeight = 18.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false
                            )

                        }
                    } else {
                        // Model edits write deviceModel only and leave the colour as it is.
                        CheckInManualTestTextField(
                                enabled = enabled,
                                focusedBorder = CheckInManualTestForm.BorderColor(
                                color = MaterialTheme.colors.borderComboTextFieldFocusedColor,
                                width = 1.dp
                            ),
                                value = deviceModel,
                            onValueChange = {
                                model?.onTestChange(manualTest.copy(deviceModel = it))
                            },
                            isError = false,
                            backgroundColor = MaterialTheme.colors.surfaceTextFieldBackgroundColor,
                            onFocusChanged = {
                                modelIsFocused.value = it.isFocused
                                if (it.isFocused) {
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Brand and model inputs of the manual test form. Each input switches between a list of
 * known values and free text entry.
 */
@Composable
fun brandModelFormComposable(
    brand: String, deviceModel: String, manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean, model: CheckInManualTestFormComponent.Model?
) {
    // Remembered, then overwritten on every composition with the model's current selection, so it
    // follows the model while the dropdown handler can also set it as soon as a brand is picked.
    val selectedBrand = remember {
        mutableStateOf(model?.state?.value?.selectedBrand)
    }
    selectedBrand.value = model?.state?.value?.selectedBrand
    // With no selected brand the model side counts as free text (true); a selected brand's
    // isOpenField decides otherwise.
    val isOpenField = selectedBrand.value?.isOpenField ?: true
    // A missing model, missing state or empty brand list all count as empty.
    val brandsEmptyList = model?.state?.value?.deviceBrands?.isEmpty() ?: true
    val modeItems = model?.state?.value?.deviceModels
    // Wraps the current models without remember, so it only mirrors the model state; a missing
    // list becomes empty.
    val modelItems = mutableStateOf(modeItems ?: listOf<DeviceModel>())
    val modelsEmptyList = modelItems.value.isEmpty()

    // Starts in free-text mode when the form is disabled. It is remembered, so the link buttons
    // below switch it afterwards, and a later change of enabled does not reset it.
    val showBrandOpenField = remember { mutableStateOf(!enabled ) }
    val showModelOpenField = remember { mutableStateOf(false ) }

    // Written as deviceColor every time brand or model changes, which replaces any colour chosen
    // before.
    val color = "isFakeColor"

    // Focus flags for the brand and model inputs, read by their labels and by the brand branch
    // condition.
    val brandIsFocused =   remember { mutableStateOf(false ) }
    val modalIsFocused =   remember { mutableStateOf(false ) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(
            Modifier.width(175.dp)
        ) {
            // Required brand label, blue while the brand input has focus.
            Text(
                stringResource(MR.strings.checkins_device_manual_device_brand)
                    .replaceFirstChar {if (it.isLowerCase()) it.titlecase() else it.toString()}+"*",
                color = if(brandIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis

                )
        }
        Column(Modifier.width(262.dp).padding(start = 31.dp)) {
            // && binds tighter than ||, so this reads as (no brands and brand field not focused)
            // or free-text mode switched on.
            if (brandsEmptyList && !brandIsFocused.value  || showBrandOpenField.value) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF4F5F6),
                        contentColor = Color(0xFFF4F5F6)
                    ) {
                        // Free-text brand entry; each edit writes deviceManufacturer when a model
                        // exists.
                        outlinedTextFieldComposable(
                            value = brand,
                            enabled = enabled,
                            onValueChange = {
                                if (model != null) {
                                    model.onTestChange(
                                        manualTest.copy(

                                            deviceManufacturer = it,
                                        )
                                    )
                                }
                            },
                            modifier = Modifier.height(36.dp).onFocusChanged {
                                brandIsFocused.value = it.isFocused
                            },
                            titleText = "",
                            outlinedTextFieldColors = outlinedTextFieldColorsDefault(
                                focusedBorderColor = Color(0xFFF4F5F6),
                                unfocusedLabelColor = Color(0xFFF4F5F6),
                                focusedLabelColor = Color(0xFFF4F5F6),
                                unfocusedBorderColor = Color(0xFFF4F5F6),
                                textColor = (OnSurfacePrimary),
                                unfocusedTextColor = (OnSurfacePrimary),
                                cursorColor = Color(0xFFF4F5F6)
                            ),
                            outlinedTextStyle = TextStyle(
                                color = OnSurfacePrimary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight(500),
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.medium
                            )
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The "brand options" link is shown only when enabled. It leaves free-text
                    // mode for both fields and clears brand, model and colour.
                    if (enabled) {
                        LinkButtonComposable(
                            onClick = remember(model, manualTest) {
                                {
                                    showBrandOpenField.value = false
                                    showModelOpenField.value = false
                                    if (model != null) {
                                        model.onTestChange(
                                            manualTest.copy(
                                                deviceManufacturer = "",
                                                deviceModel = "",
                                                deviceColor = color
                                            )
                                        )
                                    }
                                }
                            },
                            text = stringResource(MR.strings.checkins_device_manual_brand_options)
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                },
                            style = TextStyle(
                                color = Color(0xFF767676),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.regular
                            ))
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Placeholder for the brand dropdown.
                        val selectBrandString =
                            (stringResource(MR.strings.checkins_device_manual_select_brand))
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                }

                        // Falls back to an empty list when the model or its brands are missing.
                        val brandsList =
                            model?.state?.value?.deviceBrands ?: listOf<DeviceBrand>()

                        // Dropdown of known brands with filtering. onFilterChange and resetResult
                        // forward to the model's filter and clear calls.
                        DropdownListComposable(
                            item = brand,
                            placeholder = selectBrandString,
                            items = brandsList,
                            enable = enabled,
                            itemContent = { Text(it.toString()) },
                            onDropDownItemSelected = remember(brand, model, manualTest) {
                                { it: DeviceBrand ->
                                    selectedBrand.value = it
                                    // Picking the brand already stored changes nothing further. A
                                    // different brand writes its name, clears the model, writes
                                    // the colour marker and then calls selectBrand.
                                    if (model != null && it.name != brand) {
                                        model.onTestChange(
                                            manualTest.copy(
                                                deviceManufacturer = it.name,
                                                deviceModel = "",
                                                deviceColor = color
                                            )
                                        )
                                        model.selectBrand(it)
                                    }
                                }
                            },
                            onFilterChange = remember(model) {
                                { it: String -> model?.onFilterBrands(it) }
                            },
                            resetResult = remember(model) {
                                {
                                    if (model != null) {
                                        model.onClearFilter()
                                    }
                                }
                            },
                            focusSubscriber = remember { { it -> brandIsFocused.value = it } }
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // "Could not find brand" switches both fields to free text, clears brand,
                    // model and colour, then asks the model to clear its model list.
                    LinkButtonComposable(
                        onClick = remember(model, manualTest) {
                            {
                                showBrandOpenField.value = true
                                showModelOpenField.value = true
                                if (model != null) {
                                    model.onTestChange(
                                        manualTest.copy(
                                            deviceManufacturer = "",
                                            deviceModel = "",
                                            deviceColor = color
                                        )
                                    )
                                }
                                if (model != null) {
                                    model.onClearModels()
                                }
                            }
                        },
                        text = stringResource(MR.strings.checkins_device_manual_could_not_find_brand)
                            .replaceFirstChar {
                                if (it.isLowerCase()) it.titlecase() else it.toString()
                            },
                        style = TextStyle(
                            color = Color(0xFF767676),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            fontStyle = FontStyle.Normal,
                            fontFamily = Roboto.regular
                        ))
                }
            }
        }
        Column(Modifier.padding(start = 59.dp, end = 40.5.dp)) {
            VerticalDividerUI(70.dp)
        }

        Column(
            Modifier.padding(end = 45.dp)
        ) {
            // Required model label, blue while the model input has focus.
            Text(
                stringResource(MR.strings.checkins_device_manual_device_model)
                    .replaceFirstChar {if (it.isLowerCase()) it.titlecase() else it.toString()}+"*",
                color = if(modalIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(Modifier.width(242.dp)) {
            // The model dropdown is shown only when the selected brand is not open-field, the
            // brand has models and the model field is not forced to free text.
            if (!isOpenField && !modelsEmptyList && !showModelOpenField.value) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val selectModelString =
                            (stringResource(MR.strings.checkins_device_manual_select_model))
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                }

                        DropdownListComposable(
                            item = manualTest.deviceModel,
                            placeholder = selectModelString,
                            items = modelItems.value.sortedByDescending { it.deviceOrder },
                            enable = enabled,
                            itemContent = { Text(it.toString()) },
                            onDropDownItemSelected = remember(model, manualTest) {
                                { it: DeviceModel ->
                                    if (model != null) {
                                        // Writing the model name also writes the colour marker;
                                        // selectModel runs after the test update.
                                        model.onTestChange(
                                            manualTest.copy(
                                                deviceModel = it.name,
                                                deviceColor = color
                                            )
                                        )
                                        model.selectModel(it)
                                    }
                                }
                            },
                            onFilterChange = remember(model) {
                                { it: String -> model?.onFilterModels(it) }
                            },
                            resetResult = remember(model) {
                                {
                                    if (model != null) {
                                        model.onClearFilter()
                                    }
                                }
                            },
                            focusSubscriber = remember { { it -> modalIsFocused.value = it } }
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // "Could not find model" forces free-text model entry and clears the model and
                    // colour; the brand stays as it is.
                    LinkButtonComposable(
                        onClick = remember(model, manualTest) {
                            {
                                showModelOpenField.value = true
                                if (model != null) {
                                    model.onTestChange(
                                        manualTest.copy(
                                            deviceModel = "",
                                            deviceColor = color
                                        )
                                    )
                                }
                            }
                        },
                        text = stringResource(MR.strings.checkins_device_manual_could_not_find_model)
                            .replaceFirstChar {
                                if (it.isLowerCase()) it.titlecase() else it.toString()
                            },
                        style = TextStyle(
                            color = Color(0xFF767676),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            fontStyle = FontStyle.Normal,
                            fontFamily = Roboto.regular
                        ))
                }
            } else {
                // On this branch, and only when a model exists, the model's colour list is set
                // during composition to five fixed colours with fixed ids and localized,
                // capitalised labels. This runs again on each composition of this branch.
                model?.let {
                    val blackName = "Black"
                    val blackText = MR.strings.checkins_device_manual_color_black
                        .localized().replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    val whiteName = "White"
                    val whiteText = MR.strings.checkins_device_manual_color_white.localized()
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    val blueName = "Blue"
                    val blueText = MR.strings.checkins_device_manual_color_blue.localized()
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    val silverName = "Silver"
                    val silverText = MR.strings.checkins_device_manual_color_silver.localized()
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    val goldName = "Gold"
                    val goldText = MR.strings.checkins_device_manual_color_gold.localized()
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }

                    model.setDeviceColors(
                        listOf(
                            StringItem(
                                blackName,
                                blackText
                            ),
                            StringItem(
                                whiteName,
                                whiteText
                            ),
                            StringItem(
                                blueName,
                                blueText
                            ),
                            StringItem(
                                silverName,
                                silverText
                            ),
                            StringItem(
                                goldName,
                                goldText
                            )
                        )
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF4F5F6),
                        contentColor = Color(0xFFF4F5F6)
                    ) {
                        // Free-text model entry.
                        outlinedTextFieldComposable(
                            value = deviceModel,
                            enabled = enabled,
                            onValueChange = remember(model, manualTest) {
                                {
                                    // Writes the typed model together with the colour marker.
                                    if (model != null) {
                                        model.onTestChange(
                                            manualTest.copy(
                                                deviceModel = it,
                                                deviceColor = color
                                            )

                                        )

                                        // Only when the test already had a non-null deviceModel:
                                        // if the typed text exactly matches a known model's name,
                                        // that model is selected. Typing a listed name in full
                                        // selects it; a partial name selects nothing.
                                        manualTest.deviceModel?.let { _ ->
                                            model.state.value.deviceModels.firstOrNull { m -> m.name == it }?.let(model::selectModel)
                                        }

                                    }
                                }
                            },
                            modifier = Modifier.height(36.dp).onFocusChanged {
                                modalIsFocused.value = it.isFocused
                            },
                            titleText = "",
                            outlinedTextFieldColors = outlinedTextFieldColorsDefault(
                                focusedBorderColor = Color(0xFFF4F5F6),
                                unfocusedLabelColor = Color(0xFFF4F5F6),
                                focusedLabelColor = Color(0xFFF4F5F6),
                                unfocusedBorderColor = Color(0xFFF4F5F6),
                                textColor = (OnSurfacePrimary),
                                unfocusedTextColor = (OnSurfacePrimary),
                                cursorColor = Color(0xFFF4F5F6)
                            ),
                            outlinedTextStyle = TextStyle(
                                color = OnSurfacePrimary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight(500),
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.medium
                            )
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The "model options" link is offered only when the brand is not in free-text
                    // mode and there are models to pick from. It returns to the dropdown and
                    // clears model and colour.
                    if(!showBrandOpenField.value && !modelsEmptyList) {
                        LinkButtonComposable(
                            onClick = remember(model, manualTest) {
                                {
                                    showModelOpenField.value = false
                                    if (model != null) {
                                        model.onTestChange(
                                            manualTest.copy(
                                                deviceModel = "",
                                                deviceColor = color
                                            )
                                        )
                                    }
                                }
                            },
                            text = stringResource(MR.strings.checkins_device_manual_model_options)
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                },
                            style = TextStyle(
                                color = Color(0xFF767676),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.regular
                            ))
                    }
                }
            }
        }
    }
}

@Composable
fun checkInManualTestFormColorComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String> = listOf(),
    nextFieldFocused: FocusRequester? = null,
) {
    // Options come from the model state when enabled, with Android using its own list, and from
    // the plain colors names otherwise.
    var deviceColors = listOf<StringItem>()

    if(enabled) {
        val state = model
            ?.state
            ?.value

        deviceColors = when(manualTest.type) {
            DeviceTypes.ANDROID -> state?.deviceColorsAndroid ?: listOf()
            else -> state?.deviceColors ?: listOf()
        }
    }
    else {
        // For a disabled form each stored name is both id and label, so "Black" becomes
        // StringItem("Black", "Black").
        deviceColors = colors.map {
            StringItem(it, it)
        }
    }

    val firstRowItems = arrayListOf<StringItem>()
    // Not remembered; set to true below for every device type.
    val firstRowShowOther = mutableStateOf(false)

    // Every device type shares one branch.
    when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.COMPUTER,
        DeviceTypes.LAPTOP,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.OTHER,
        DeviceTypes.CONSOLE,
        DeviceTypes.TABLET -> {
            // Without known device colours, fall back to a default palette
            deviceColors.takeIf {
                // forEach returns Unit, which is non-null, so the run block executes only when
                // takeIf yields null, meaning there are no known colours; then five default
                // colours are added.
                it.isNotEmpty()
            }?.forEach {
                firstRowItems.add(it)
            } ?: run {
                firstRowItems.add(StringItem("Black", stringResource(MR.strings.checkins_device_manual_color_black).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
                firstRowItems.add(StringItem("White", stringResource(MR.strings.checkins_device_manual_color_white).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
                firstRowItems.add(StringItem("Blue", stringResource(MR.strings.checkins_device_manual_color_blue).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
                firstRowItems.add(StringItem("Silver", stringResource(MR.strings.checkins_device_manual_color_silver).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
                firstRowItems.add(StringItem("Gold", stringResource(MR.strings.checkins_device_manual_color_gold).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
            }

            // Every device type gets the Other button in the first row, which opens free entry of
            // a colour.
            firstRowShowOther.value = true

            // The last argument is a trailing lambda that writes the chosen colour id as
            // deviceColor.
            CheckInManualTestFormButtonSelector(
                value,
                stringResource(MR.strings.checkins_device_manual_device_color).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                } + "*",
                stringResource(MR.strings.checkins_device_manual_other_color).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                },
                firstRow = firstRowItems,
                firstRowShowOther = firstRowShowOther.value,
                enabled = enabled,
                nextFieldFocused = nextFieldFocused,
            ) {
                model?.onTestChange(manualTest.copy(deviceColor = it))
            }
        }
    }
}

@Composable
internal fun checkInManualTestFormDeviceIssuesListComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    issuesFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    // Colours the label while the issues field has focus.
    val isIssuesFocused = remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier){
        Column(
            modifier = Modifier
                .width(175.dp)
        ) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_issues_found).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } +"*",
                color = if(isIssuesFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(
            modifier = Modifier
                .width(756.dp)
                .padding(start = 31.dp)
        ) {
            // hasCheckInScreen is true for a disabled form. The field hands its requester to
            // focusIssuesRequester together with the shared issuesFocus holder, and text edits go
            // through updateIssuesText with the model and test.
            ManualFormCustomTextArea(
                value = value,
                placeholder = stringResource(MR.strings.checkins_device_manual_list_all_issues).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                },
                hasCheckInScreen = !enabled,
                focusRequester = {
                    focusIssuesRequester(issuesFocus, it)
                },
                onFocusChange = {
                    updateIssuesFocus(isIssuesFocused, it)
                },
                onTextChange = {
                    updateIssuesText(model, manualTest, it)
                }
            )
        }
    }
}

@Composable
fun checkInManualTestFormCommentsComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester? = null
) {
    // Colours the label while the comments field has focus.
    val isFocused = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.width(175.dp)) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_additional_comments).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                },
                color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(modifier = Modifier.width(756.dp).padding(start = 31.dp)) {
            val commentsValue = value
            // Placeholder text, capitalised.
            val comments = stringResource(MR.strings.checkins_device_manual_type_anything).replaceFirstChar {
                if (it.isLowerCase()) it.titlecase() else it.toString()
            }
            // When saving is allowed, jump to the given next field if there is one; otherwise just move focus on.
            val onDoneAction: () -> Unit = remember(model, nextFieldFocused, focusManager) {
                {
                    try {
                        // requestFocus returns Unit, so for a non-null nextFieldFocused the elvis
                        // fallback below never runs; it only runs when the target is null.
                        val isOk = model?.state?.value?.allowSaveTest == true
                        if (isOk) {
                            nextFieldFocused?.requestFocus()
                                ?: focusManager.moveFocus(FocusDirection.Next)
                        } else {
                            focusManager.moveFocus(FocusDirection.Next)
                        }
                    } catch (ex: Exception) {
                        // A failing focus request is logged, and focus moves to the next element
                        // instead.
                        logger.i(ex)
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                }
            }
            // Remembered without keys; it only writes into the remembered isFocused holder.
            val onFocusChangedEvent: (FocusState) -> Unit = remember { { focus -> checkInManualTestFormFocusChanged(isFocused, focus) } }
            // Keyed on model and test, so a new copy of the test gets a handler that compares and
            // copies against that copy.
            val onValueChangedEvent: (String) -> Unit = remember(model, manualTest) { { str -> checkInManualTestFormValueChanged(model, manualTest, str) } }
            ManualFormCustomTextArea(
                value = commentsValue,
                hint = comments,
                disabled = !enabled,
                onDone = onDoneAction,
                onFocusChangedEvent = onFocusChangedEvent,
                onValueChangedEvent = onValueChangedEvent
            )
        }
    }
}

/**
 * Mirrors the focus state into the flag that colours the comments label.
 */
private fun checkInManualTestFormFocusChanged(isFocused: MutableState<Boolean>, focusState: FocusState) {
    isFocused.value = focusState.isFocused
}

/**
 * Writes comments through onTestChange with a copy of the given test; any exception is logged and
 * swallowed.
 */
private fun checkInManualTestFormValueChanged(model: CheckInManualTestFormComponent.Model?, manualTest: CheckInTest.CheckInManualTest, str: String) {
    try {
        // Typing that leaves the text equal to the stored comments sends nothing, so the model only
        // sees real edits.
        if (str == manualTest.comments)
            return
        model?.onTestChange(manualTest.copy(comments = str))
    } catch (ex: Exception) {
        logger.i(ex)
    }
}

// Top-level composables that each build the list of card items shown for a single
// manual test form field, choosing the items by device type.

@Composable
fun getManualTestFormBrand(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // iPhone and Android call the two-argument overload, which passes enabled = false, so their
    // brand selector is read-only whatever enabled is. OTHER gets only a spacer.
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID -> listOf(
            CardWithScrollbarItem { getManualTestFormBrandLambda(manualTest, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormBrandLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.OTHER -> listOf(
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

@Composable
fun getManualTestFormModel(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // Phone types get the model field, an extra-large spacer and the serial/IMEI row. Watches,
    // computers, consoles and tablets get the model-year and serial row. OTHER gets just a spacer.
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE -> listOf(
            CardWithScrollbarItem { getManualTestFormModelFormLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.XL)) },
            CardWithScrollbarItem { getManualTestFormSerialNumberImeiLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormModelLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.OTHER -> listOf(
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

@Composable
fun getManualTestFormPassword(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // Every type except CONSOLE gets the password field; consoles get no cards.
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormPasswordLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.CONSOLE -> emptyList()
    }
}

@Composable
fun getManualTestFormPhoneCarrier(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // Carrier is asked only for phone-like devices, watches and tablets; the other types return no
    // cards.
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormPhoneCarrierLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER -> emptyList()
    }
}

@Composable
fun getManualTestFormPreviouslyRepaired(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // Every type gets the previously-repaired question and a spacer.
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormPreviouslyRepairedLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

@Composable
fun getManualTestFormContactWithLiquids(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // Every type gets the liquids question and a spacer.
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormContactWithLiquidsLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

@Composable
fun getManualTestFormRangeOfBattery(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // Battery range is left out for computers and OTHER.
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.CONSOLE,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormRangeOfBatteryLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.COMPUTER,
        DeviceTypes.OTHER -> emptyList()
    }
}

@Composable
fun getManualTestFormCanWeReset(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // Every type gets the reset question and a spacer.
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormCanWeResetLambda(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

// Builds the location section of the manual test form as a list of card items.
@Composable
fun getManualTestFormLocation(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // Every type gets the location field plus a second card with empty content.
    val cardList: List<CardWithScrollbarItem> = when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.TABLET, DeviceTypes.SMARTWATCH, DeviceTypes.CONSOLE,
        DeviceTypes.OTHER, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER ->
            listOf(
                CardWithScrollbarItem {
                    getManualTestFormLocationLambda(manualTest, enabled, model)
                },
                CardWithScrollbarItem {
                }
            )
    }
    return cardList
}

@Composable
fun checkInManualTestFormLocationComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    // Label column with 32 dp start and 120 dp end padding, then a 120 dp input surface.
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.padding(start = 32.dp, end = 120.dp)) {

            // The label is the literal "Location" rather than a string resource.
            Text(
                text = "Location",
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(modifier = Modifier.width(120.dp)) {

            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                checkInManualTestFormLocationContent(value, enabled, model, manualTest)
            }
        }
    }

}

@Composable
private fun checkInManualTestFormLocationContent(
    location: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest
) {
}

// Selectable button with focus, hover and Tab key handling.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ButtonSelection(
    value: StringItem,
    currentValue: String,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    setFocus: Boolean = false,
    focusRequester: FocusRequester = FocusRequester(),
    onFocus: ((Boolean) -> Unit)? = null,
    onClick: (value: String) -> Unit
) {
    // Used by the Tab handler when no onTab is given.
    val focusManager = LocalFocusManager.current
    // remember with no key keeps the first requester passed in; a different focusRequester
    // argument on later compositions is ignored.
    val fRequester = remember { focusRequester }

    // isFocused and isHovered decide when the highlight colour held in color is shown.
    var isFocused by remember { mutableStateOf(false) }
    var isHovered by remember { mutableStateOf(false) }
    val color = remember { mutableStateOf(Color(0xFFEBEDFF)) }
    val elevation =
        ButtonDefaults.elevation(
            defaultElevation = 0.dp
        )
    val shape = RoundedCornerShape(7.dp)
    // Selection compares ids, so localized labels do not affect it.
    val isSelected = currentValue == value.id
    // Selected buttons are white with a blue border and blue text. Unselected ones use the
    // highlight colour while focused or hovered and light grey otherwise. Disabled buttons stay
    // white when selected and grey when not.
    val colors =
        ButtonDefaults.buttonColors(
            backgroundColor =
                if (isSelected) Color.White
                else if (!isFocused && !isHovered) Color(0xFFEFEFEF) else color.value,
            contentColor =
                if (isSelected) Color.White
                else if (!isFocused && !isHovered) Color(0xFFEFEFEF) else color.value,
            disabledBackgroundColor = if (isSelected) Color.White else Color(0xFFEFEFEF),
            disabledContentColor = if (isSelected) Color.White else Color(0xFFEFEFEF)
        )
    // 8 dp horizontal padding and none vertically.
    val contentPadding = PaddingValues(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 0.dp)
    val border = BorderStroke(1.dp, if (isSelected) Color(0xFF626FF5) else Color(0xFFEFEFEF))
    // Minimum width 45 dp; the hand cursor shows only when enabled.
    val modifier =
        Modifier.defaultMinSize(minWidth = 45.dp)
            .focusRequester(fRequester)
            .pointerHoverIcon(
                if (enabled) PointerIcon.Hand else PointerIcon.Default,
                overrideDescendants = false
            )

    // Remembered on onTab and the focus manager, so a new onTab is picked up.
    val handleKey: (KeyEvent) -> Boolean =
        remember(onTab, focusManager) {
            { keyEvent ->
                if (keyEvent.key == Key.Tab && keyEvent.type == KeyEventType.KeyDown) {
                    // Without onTab, Tab on key down moves to the next focusable element; with it,
                    // the caller decides where focus goes.
                    if (onTab == null) {
                        focusManager.moveFocus(FocusDirection.Next)
                    } else {
                        onTab.invoke()
                    }
                }
                // Only Tab events are consumed; every other key reaches the button and parent
                // key handlers.
                keyEvent.key == Key.Tab
            }
        }

    // Reports the item's id, not its label; the lambda is remembered on the item and the callback.
    Button(
        onClick = remember(value, onClick) { { onClick.invoke(value.id) } },
        elevation = elevation,
        shape = shape,
        colors = colors,
        enabled = enabled,
        contentPadding = contentPadding,
        border = border,
        modifier =
            modifier
                .onKeyEvent(handleKey)
                .onPointerEvent(PointerEventType.Enter) { isHovered = true }
                .onPointerEvent(PointerEventType.Exit) {
                    // Leaving with focus keeps the focused colour; without focus the colour
                    // returns to the idle value.
                    if (isFocused) color.value = blueColor else color.value = whiteGrey
                    isHovered = false
                }
                .onFocusChanged(
                    remember(onFocus) {
                        {
                            // Records focus, passes it to onFocus when given, and picks the
                            // focused or idle colour.
                            isFocused = it.isFocused
                            if (onFocus != null) {
                                onFocus(it.isFocused)
                            }
                            if (isFocused) color.value = blueColor else color.value = whiteGrey
                        }
                    }
                )
    ) { Text(value.text, color = if (isSelected) Color(0xFF626FF5) else Color(0xFF434343), fontWeight = FontWeight.Medium, textAlign = TextAlign.Center) }

    // Runs once when the button enters composition; with setFocus true the button takes focus
    // immediately.
    LaunchedEffect(Unit) {
        if (setFocus) {
            fRequester.requestFocus()
        }
    }

    DisposableEffect(Unit) {
        onDispose {}
    }
}

// The multiple-selection button: its focus and hover state, key and pointer handling, and styling.
// Its handlers (highlight, hover, focus, label, dispose) are in ManualTestFormHelpers.kt.
@Composable
fun buttonMultipleSelection(
    textButton: StringItem,
    currentValues: List<String>,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    onFocus: ((Boolean) -> Unit)? = null,
    onClick: ((value: String) -> Unit)
) {
    val focusManager: FocusManager = LocalFocusManager.current
    // Own requester, so a click can focus this button and its key handler receives the next Tab.
    val fRequester: FocusRequester = remember { FocusRequester() }
    val isFocused: MutableState<Boolean> = remember { mutableStateOf(false) }
    val isHovered: MutableState<Boolean> = remember { mutableStateOf(false) }
    val colorDelegate: MutableState<Color> = remember {
        mutableStateOf(Color(0xFFEBEDFF))
    }
    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
    )
    val shape = RoundedCornerShape(7.dp)
    // Selected when the item's id is in currentValues. Otherwise the highlight colour shows while
    // focused or hovered, and light grey when idle.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = if (currentValues.contains(textButton.id)) {
            Color.White
        } else {
            if (isFocused.value || isHovered.value) buttonMultipleSelectionHighlight(colorDelegate = colorDelegate)
            else Color(0xFFEFEFEF)
        },
        contentColor = if (currentValues.contains(textButton.id)) {
            Color.White
        } else {
            if (isFocused.value || isHovered.value) buttonMultipleSelectionHighlight(colorDelegate = colorDelegate)
            else Color(0xFFEFEFEF)
        },
        disabledBackgroundColor = if (currentValues.contains(textButton.id)) {
            Color.White
        } else {
            Color(0xFFEFEFEF)
        },
        disabledContentColor = if (currentValues.contains(textButton.id)) {
            Color.White
        } else {
            Color(0xFFEFEFEF)
        },
    )
    val values = PaddingValues(
        start = 8.dp,
        top = 0.dp,
        end = 8.dp,
        bottom = 0.dp,
    )
    // Blue border for selected items, grey otherwise.
    val stroke = BorderStroke(
        width = 1.dp,
        color = if (currentValues.contains(textButton.id)) Color(0xFF626FF5) else Color(0xFFEFEFEF),
    )
    // Tab on key down moves focus on or calls onTab. The handler returns true for every key event,
    // so no key event is passed on from this button.
    val modifier = Modifier
        .focusRequester(focusRequester = fRequester)
        .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
        .onKeyEvent { event: KeyEvent ->
            if (Key.Tab == event.key && event.type == KeyEventType.KeyDown) {
                if (onTab == null) {
                    focusManager.moveFocus(FocusDirection.Next)
                } else {
                    onTab.invoke()
                }
                return@onKeyEvent true
            }
            return@onKeyEvent true
        }
        .onPointerEvent(
            eventType = PointerEventType.Enter,
            onEvent = {
                onButtonMultipleSelectionHoverEnter(
                    isHovered = isHovered,
                    colorDelegate = colorDelegate,
                    scope = this,
                    event = it,
                )
            },
        )
        .onPointerEvent(
            eventType = PointerEventType.Exit,
            onEvent = {
                onButtonMultipleSelectionHoverExit(
                    isFocused = isFocused,
                    isHovered = isHovered,
                    colorDelegate = colorDelegate,
                    scope = this,
                    event = it,
                )
            },
        )
        .onFocusChanged { state ->
            onButtonMultipleSelectionFocusChanged(
                isFocused = isFocused,
                onFocus = onFocus,
                colorDelegate = colorDelegate,
                state = state,
            )
        }
    // Requests focus before reporting the id, so the clicked button becomes the focused one.
    Button(
        onClick = {
            fRequester.requestFocus()
            onClick.invoke(textButton.id)
        },
        modifier = modifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = stroke,
        colors = colors,
        contentPadding = values,
    ) {
        // The label is drawn by ButtonMultipleSelectionLabel inside the button's row scope.
        ButtonMultipleSelectionLabel(textButton = textButton, rowScope = this)
    }
    // Runs disposeButtonMultipleSelection for this button's requester inside a DisposableEffect.
    DisposableEffect(Unit) {
        disposeButtonMultipleSelection(fRequester = fRequester, disposableEffectScope = this)
    }
}

// Multiple-selector form field: a title, one or two rows of option buttons and an optional
// free-text "other" option shown in a toggle section.
@Composable
fun manualTestFormMultipleSelector(
    valuesList: List<String>,
    title: String,
    otherText: String? = "",
    otherCaption: StringItem? = StringItem(
        "Other",
        stringResource(MR.strings.checkins_device_manual_form_other)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    ),
    firstRow: List<StringItem>,
    secondRow: List<StringItem>? = emptyList(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    maxLength: Int = 0,
    onOptionChange: (String, Boolean) -> Unit,
) {
    // toggle opens the free-text section; otherValue holds its text.
    val toggle = remember { mutableStateOf(false) }
    val otherValue = remember { mutableStateOf("") }
    // Seeded once from valuesList; remember has no key, so later values reach it only through the
    // block below.
    val selectedValues = remember { mutableStateOf(valuesList.toMutableList()) }

    // True when there is exactly one stored value and it matches no button id in either row, i.e.
    // the stored value is free text. ["my charger"] with rows lacking that id counts; ["Case"]
    // does not. secondRow must be non-null here because of the !! operator.
    val isOtherOption = valuesList.size == 1 &&
            firstRow.count { valuesList.contains(it.id) } == 0 &&
            secondRow!!.count { valuesList.contains(it.id) } == 0
    // This runs on every recomposition while the condition holds, not just the first. Each pass
    // re-applies the stored text, reopens the toggle and adds otherCaption.id to the selection
    // when it is missing.
    if (isOtherOption && valuesList.isNotEmpty()){
        if (!selectedValues.value.contains(otherCaption!!.id)) selectedValues.value.add(otherCaption.id)
        otherValue.value = valuesList.firstOrNull()?: ""
        toggle.value = true
    }

    // Title column of 175 dp, then the buttons with 31 dp start padding.
    Row (
        modifier = Modifier.fillMaxWidth()
    ) {
        Column {
            Row {
                Column {
                    Row(
                        modifier = Modifier.width(175.dp)
                    ) {
                        Text(
                            text = title,
                            color = Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.048).sp,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Column (
                    modifier = Modifier.padding(start = 31.dp)
                ) {
                    Row {
                        firstRow.forEach { it ->
                            Column (modifier = Modifier.padding(end = 12.dp)) {
                                // A regular option clears the free text, closes its section, makes
                                // that id the only selection and reports ("", true). The callback
                                // does nothing when otherCaption is null or the id is the
                                // caption's own.
                                buttonMultipleSelection(it, selectedValues.value, enabled) { optionId ->
                                    if (otherCaption != null && optionId != otherCaption.id) {
                                        otherValue.value = ""
                                        toggle.value = false
                                        selectedValues.value = mutableListOf(optionId)
                                        onOptionChange("", true)
                                        selectedValues.value.remove(otherCaption.id)
                                    }
                                }
                            }
                        }
                        if (showOtherInFirstRow) {
                            Column(modifier = Modifier.padding(end = 12.dp)) {
                                // The Other button opens or closes the free-text section and
                                // removes the caption id from the selection; the typed text is
                                // kept.
                                buttonMultipleSelection(otherCaption!!, selectedValues.value, enabled) {
                                    otherValue.value = otherValue.value
                                    toggle.value = !toggle.value
                                    selectedValues.value.remove(otherCaption.id)
                                }
                            }
                        }
                    }
                    // A second row is drawn when it has items or holds the Other button, so a type
                    // with only Other there still gets the row.
                    if (secondRow!!.isNotEmpty() || showOtherInSecondRow) {
                        Row(
                            modifier = Modifier.padding(top = 10.dp)
                        ) {
                            secondRow.forEach {
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    // Same handling as the first-row options.
                                    buttonMultipleSelection(it, selectedValues.value, enabled) { optionId ->
                                        if (otherCaption != null && optionId != otherCaption.id) {
                                            otherValue.value = ""
                                            toggle.value = false
                                            selectedValues.value = mutableListOf(optionId)
                                            onOptionChange("", true)
                                            selectedValues.value.remove(otherCaption.id)
                                        }
                                    }
                                }
                            }
                            if (showOtherInSecondRow) {
                                Column(modifier = Modifier.padding(end = 12.dp)) {
                                    buttonMultipleSelection(otherCaption!!, selectedValues.value, enabled) {
                                        otherValue.value = otherValue.value
                                        toggle.value = !toggle.value
                                        selectedValues.value.remove(otherCaption.id)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Free-text entry. Each keystroke updates the local text and reports (text, true).
            ToggleComposable(toggleState = toggle.value) {
                Column (
                    modifier = Modifier.padding(start = 22.dp)
                ) {
                    uiEntryTextField(
                        uiEntryState = InputFieldState(
                            value = otherValue.value,
                            maxLength = maxLength,
                            enabled = enabled,
                            elementName = otherText ?: "",
                            isDarkTheme = false,
                        ),
                        onTextChange = {
                            otherValue.value = it
                            onOptionChange(it, true)
                        }
                    )
                    // With a positive maxLength a caption such as "max length 20 characters" is
                    // shown, using a plural resource for the unit word.
                    if (maxLength > 0) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
                            horizontalArrangement = Arrangement.End
                        ) {
                            FieldCaption(
                                caption = "${stringResource(MR.strings.checkins_maxLength)} $maxLength ${
                                    pluralStringResource(
                                        MR.plurals.checkins_characters,
                                        maxLength
                                    ).localized()
                                }",
                                disabled = !enabled
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun manualTestFormMultipleSelectorV2(
    valuesList: List<String>,
    otherValue: String,
    title: String,
    otherText: String? = "",
    otherCaption: StringItem? = StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
    otherPlaceHolder: String? = stringResource(MR.strings.diagnostic_manual_test_answer).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    firstRow: List<StringItem>,
    secondRow: List<StringItem>? = emptyList(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    onCommentChange: (String) -> Unit,
    onOptionSelected: (items: List<String>) -> Unit
) {
    // toggle opens the comment section; selectedValues is seeded once from valuesList.
    val toggle = remember { mutableStateOf(false) }
    val selectedValues = remember { mutableStateOf(valuesList.toMutableList()) }
    val isFocused = remember { mutableStateOf(false) }
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }
    val focusManager = LocalFocusManager.current
    // Other counts as chosen while its caption id is in the selection. otherCaption must be
    // non-null here because of the !! operator.
    val isOtherOption = selectedValues.value.contains(otherCaption!!.id)

    // A disabled form never keeps the title highlighted.
    if (!enabled) isFocused.value = false

    // Keeps the comment section open while Other is selected; the add only runs when the id is
    // missing.
    if (isOtherOption) {
        toggle.value = true
        if (!selectedValues.value.contains(otherCaption!!.id)) selectedValues.value.add(otherCaption!!.id)
    }

    Row(Modifier.fillMaxWidth()) {
        Column {
            Row(verticalAlignment = Alignment.Top) {
                Column {
                    Row(Modifier.width(175.dp)) {
                        // The title turns blue while any button or the comment field reports
                        // focus.
                        Text(
                            title,
                            color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.048).sp,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Column(Modifier.padding(start = 31.dp)) {
                        Row {
                            firstRow.forEach {

                                Column(Modifier.padding(end = 12.dp)) {
                                    // remember calls inside forEach are keyed by position, so each
                                    // button keeps its own handlers. The option handler is rebuilt
                                    // when the caption or the selection callback changes.
                                    val onFocusChange = remember { { focused: Boolean ->
                                        firstRowFocusChanged(isFocused, focused)
                                    } }
                                    val onOptionChange = remember(otherCaption, onOptionSelected) {
                                        { x: String ->
                                            firstRowOptionSelected(
                                                toggle,
                                                selectedValues,
                                                otherCaption,
                                                onOptionSelected,
                                                x
                                            )
                                        }
                                    }
                                    // Each first-row button reports focus and selection through
                                    // the remembered handlers.
                                    buttonMultipleSelection(
                                        textButton = it,
                                        currentValues = selectedValues.value,
                                        enabled = enabled,
                                        onFocus = onFocusChange,
                                        onClick = onOptionChange
                                    )
                                }

                            }
                            if (showOtherInFirstRow) Column(Modifier.padding(end = 12.dp)) {

                                // Focus the "other" text field when it is shown, otherwise move on to the next field.
                                val moveFocus: () -> Unit = remember(nextFieldFocused, focusManager) {
                                    {
                                        // Tab on Other goes to the comment field when its section
                                        // is open, to nextFieldFocused otherwise, or to the next
                                        // element when there is no target. A failed request is
                                        // logged and focus moves on.
                                        try {
                                            if (toggle.value) otherFocusRequester.value.requestFocus()
                                            else if (nextFieldFocused != null) nextFieldFocused.requestFocus() else focusManager.moveFocus(
                                                FocusDirection.Next
                                            )
                                        } catch (e: Exception) {
                                            logger.i(e)
                                            focusManager.moveFocus(FocusDirection.Next)
                                        }
                                    }
                                }
                                val onFocusChange = remember { { focused: Boolean -> otherFocusChanged(isFocused, focused) } }
                                val onOptionChange = remember(otherCaption, onOptionSelected) { { x: String -> otherOptionSelected(toggle, selectedValues, otherCaption, onOptionSelected, x) } }
                                // The Other button uses moveFocus as its Tab handler instead of
                                // the default next-element move.
                                buttonMultipleSelection(
                                    textButton = otherCaption,
                                    currentValues = selectedValues.value,
                                    enabled = enabled,
                                    onTab = moveFocus,
                                    onFocus = onFocusChange,
                                    onClick = onOptionChange
                                )

                            }
                        }
                        // Drawn when the second row has items or holds Other; secondRow must be
                        // non-null.
                        if (secondRow!!.isNotEmpty() || showOtherInSecondRow) {
                            Row(Modifier.padding(top = 10.dp)) {
                                secondRow.forEach {
                                    Column(Modifier.padding(end = 12.dp)) {
                                        val onFocusChange = remember { { focused: Boolean -> secondRowFocusChanged(isFocused, focused) } }
                                        val onOptionChange = remember(otherCaption, onOptionSelected) {
                                            { x: String ->
                                                secondRowOptionSelected(
                                                    toggle,
                                                    selectedValues,
                                                    otherCaption,
                                                    onOptionSelected,
                                                    x
                                                )
                                            }
                                        }
                                        buttonMultipleSelection(
                                            textButton = it,
                                            currentValues = selectedValues.value,
                                            enabled = enabled,
                                            onFocus = onFocusChange,
                                            onClick = onOptionChange
                                        )
                                    }
                                }
                                if (showOtherInSecondRow) Column(Modifier.padding(end = 12.dp)) {
                                    // Recomputed on every composition from the selection, so the
                                    // comment section is open exactly while Other is selected.
                                    toggle.value = selectedValues.value.contains(otherCaption!!.id)
                                    // Focus the "other" text field when it is shown, otherwise move on to the next field.
                                    val moveFocus: () -> Unit = remember(nextFieldFocused, focusManager) {
                                        {
                                            try {
                                                if (toggle.value) otherFocusRequester.value.requestFocus()
                                                else if (nextFieldFocused != null) nextFieldFocused.requestFocus() else focusManager.moveFocus(
                                                    FocusDirection.Next
                                                )
                                            } catch (e: Exception) {
                                                logger.i(e)
                                                focusManager.moveFocus(FocusDirection.Next)
                                            }
                                        }
                                    }
                                    val onFocusChange = remember {
                                        { focused: Boolean -> secondRowOtherFocusChanged(isFocused, focused) }
                                    }
                                    val onOptionChange = remember(otherCaption, onOptionSelected) {
                                        { x: String ->
                                            secondRowOtherOptionSelected(
                                                toggle,
                                                selectedValues,
                                                otherCaption,
                                                onOptionSelected,
                                                x
                                            )
                                        }
                                    }
                                    // Same Tab handling as the first-row Other button.
                                    buttonMultipleSelection(
                                        textButton = otherCaption,
                                        currentValues = selectedValues.value,
                                        enabled = enabled,
                                        onTab = moveFocus,
                                        onFocus = onFocusChange,
                                        onClick = onOptionChange
                                    )

                                }
                            }
                        }
                    }
                }
            }
            // The comment section receives the shared focus flag, the stored text, the
            // placeholder, the next target, the change callback and the requester that Tab on
            // Other focuses.
            ToggleComposable(toggle.value) {
                toggleCommentContent(isFocused, otherText, enabled, otherValue, otherPlaceHolder, nextFieldFocused, onCommentChange, otherFocusRequester)
            }
        }
    }
}

// Draws a thin horizontal divider line inside a padded row.
@Composable
fun divider() {
    // 15 dp row with 15 dp padding above and below, holding a 1 dp grey divider.
    Row(
        Modifier
            .padding(
                top = 15.dp,
                bottom = 15.dp
            )
            .height(15.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        Divider(color = Color(0xFFC4C4C4), thickness = 1.dp)
    }
}

// Brand selection form: fills the brand lists by device type,
// builds the localized labels, and shows the brand selector and an optional surface.
@Composable
internal fun checkInManualTestFormBrandComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Brand rows of fixed names, each name used as both id and label; rebuilt on every
    // composition.
    val firstRowItems = mutableListOf<StringItem>()
    val secondRowItems = mutableListOf<StringItem>()
    // Not remembered; each branch sets at most one of them.
    val otherInFirstRow = mutableStateOf(false)
    val otherInSecondRow = mutableStateOf(false)

    when (manualTest.type) {
        // Phones get seven brands in the first row and six in the second, with Other at the end of
        // the second.
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Apple", "Apple"),
                    StringItem("Samsung", "Samsung"),
                    StringItem("Motorola", "Motorola"),
                    StringItem("LG", "LG"),
                    StringItem("Google", "Google"),
                    StringItem("One Plus", "One Plus"),
                    StringItem("Huawei", "Huawei")
                )
            )
            secondRowItems.addAll(
                listOf(
                    StringItem("ZTE", "ZTE"),
                    StringItem("Xiaomi", "Xiaomi"),
                    StringItem("Asus", "Asus"),
                    StringItem("Nokia", "Nokia"),
                    StringItem("Alcatel", "Alcatel"),
                    StringItem("Blackberry", "Blackberry")
                )
            )
            otherInSecondRow.value = true
        }

        // Tablets get eight brands in the first row and three in the second, then Other.
        DeviceTypes.TABLET -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Apple", "Apple"),
                    StringItem("Samsung", "Samsung"),
                    StringItem("Amazon", "Amazon"),
                    StringItem("Huawei", "Huawei"),
                    StringItem("Lenovo", "Lenovo"),
                    StringItem("Microsoft", "Microsoft"),
                    StringItem("LG", "LG"),
                    StringItem("Asus", "Asus")
                )
            )
            secondRowItems.addAll(
                listOf(
                    StringItem("Nvidia", "Nvidia"),
                    StringItem("HTC", "HTC"),
                    StringItem("Acer", "Acer")
                )
            )
            otherInSecondRow.value = true
        }

        // Laptops get eight brands in the first row and four in the second, then Other.
        DeviceTypes.LAPTOP -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Apple", "Apple"),
                    StringItem("HP", "HP"),
                    StringItem("Microsoft", "Microsoft"),
                    StringItem("Lenovo", "Lenovo"),
                    StringItem("Dell", "Dell"),
                    StringItem("Acer", "Acer"),
                    StringItem("Alienware", "Alienware"),
                    StringItem("Asus", "Asus")
                )
            )
            secondRowItems.addAll(
                listOf(
                    StringItem("Huawei", "Huawei"),
                    StringItem("Samsung", "Samsung"),
                    StringItem("Sony", "Sony"),
                    StringItem("Xiaomi", "Xiaomi")
                )
            )
            otherInSecondRow.value = true
        }

        // Computers have a single row with Other at its end.
        DeviceTypes.COMPUTER -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Apple", "Apple"),
                    StringItem("HP", "HP"),
                    StringItem("Microsoft", "Microsoft"),
                    StringItem("Lenovo", "Lenovo"),
                    StringItem("Dell", "Dell"),
                    StringItem("Acer", "Acer"),
                    StringItem("Asus", "Asus")
                )
            )
            otherInFirstRow.value = true
        }

        // Watches have a single row with Other at its end.
        DeviceTypes.SMARTWATCH -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Samsung", "Samsung"),
                    StringItem("Apple", "Apple"),
                    StringItem("Fitbit", "Fitbit"),
                    StringItem("Xiaomi", "Xiaomi"),
                    StringItem("Motorola", "Motorola"),
                    StringItem("Huawei", "Huawei")
                )
            )
            otherInFirstRow.value = true
        }

        // Consoles have a single three-brand row with Other at its end.
        DeviceTypes.CONSOLE -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Nintendo", "Nintendo"),
                    StringItem("Microsoft", "Microsoft"),
                    StringItem("Sony", "Sony")
                )
            )
            otherInFirstRow.value = true
        }

        // OTHER gets no brand buttons and no Other button.
        DeviceTypes.OTHER -> {}
    }

    Row(
        modifier = Modifier.padding(top = 29.dp)
    ) {
        Box {
            Column {
                // A brand pick goes through onBrandChanged with the model and the test.
                CheckInManualTestFormButtonSelector(
                    value = value,
                    title = stringResource(resource = MR.strings.checkins_device_manual_device_brand).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    } + "*",
                    otherOptionText = stringResource(resource = MR.strings.checkins_device_manual_other_brand).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    },
                    firstRow = firstRowItems,
                    secondRow = secondRowItems,
                    showOtherInFirstRow = otherInFirstRow.value,
                    showOtherInSecondRow = otherInSecondRow.value,
                    enabled = enabled,
                    onBrandChanged = { newBrand -> onBrandChanged(model, manualTest, newBrand) }
                )
            }

            Column {
                // Type taken from the model's current test, defaulting to SMARTPHONE when it is
                // missing.
                val deviceType = model?.state?.value?.deviceManualTestDetail?.type ?: DeviceTypes.SMARTPHONE

                // Only iPhone yields a non-null word, and only then is the overlay below drawn.
                val deviceTypeWord = when (DeviceTypes.getValue(deviceType)) {
                    DeviceTypes.getValue(DeviceTypes.IPHONE) -> ""
                    else -> null
                }

                deviceTypeWord?.let {
                    // Half-transparent white surface stacked over the brand selector in the same
                    // Box, 100 dp high.
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .height(100.dp)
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

/**
 * Row with the model-year and serial-number fields. The year field writes deviceModel and the
 * serial field writes deviceId.
 */
@Composable
fun checkInManualTestFormModelComposable(
    modelValue: String,
    idValue: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(modifier = Modifier.width(175.dp)) {
            Text(
                "${
                    stringResource(MR.strings.checkins_device_manual_model_year).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }
                }*", color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(modifier = Modifier.width(280.dp).padding(start = 31.dp)) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                // ModelYearField shows modelValue and writes edits to deviceModel.
                ModelYearField(modelValue, enabled, model, manualTest)
            }
        }

        Column(modifier = Modifier.padding(end = 45.dp)) {
            Text(
                "${
                    stringResource(MR.strings.checkins_device_manual_serial_num).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }
                }*", color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(modifier = Modifier.width(242.dp)) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                // SerialNumberField shows idValue and writes edits to deviceId.
                SerialNumberField(idValue, enabled, model, manualTest)
            }
        }
    }
}

// Lays out a row with the device password label and a surface that holds the
// password field.
@Composable
fun checkInManualTestFormPasswordComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Column(
            modifier = Modifier
                .width(175.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Label text with its first letter capitalised, marked as required
            Text(
                text = stringResource(MR.strings.checkins_device_manual_device_password)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 31.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Obscured single-line field. Edits are dropped when the form is disabled and
            // otherwise stored as devicePassword.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
                elevation = 0.dp,
                content = {
                    AppInputField(
                        value = value,
                        autoFocus = false,
                        height = 48,
                        singleLine = true,
                        maxLines = 1,
                        enabledServiceKeyboard = false,
                        isEnabledDecimalKeyboard = false,
                        onBackspace = { },
                        onEnter = { },
                        onKeyboardOpen = { },
                        onValueChange = {
                            if (enabled) model?.onTestChange(manualTest.copy(devicePassword = it))
                        },
                        isObscured = true,
                        hasError = false,
                        notEditableColor = Color(0xFFFBF8F7),
                        isEnabled = enabled,
                        isDeviceKeyboard = true,
                    )
                }
            )
        }
    }
}

// Phone carrier row: a label column beside a surface column.
@Composable
fun checkInManualTestFormPhoneCarrierComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(175.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(MR.strings.checkins_device_manual_carrier)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.Normal,
                fontSize = 15.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 31.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Carrier field; each edit writes devicePhoneCarrier.
            Surface(
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
                elevation = 0.dp,
                shape = RoundedCornerShape(12.dp)
            ) {
                ManualFormCustomTextField(
                    value = value,
                    onValueChange = { segmentName -> model?.onTestChange(manualTest.copy(devicePhoneCarrier = segmentName)) },
                    disabled = !enabled,
                    modifier = Modifier.width(329.dp)
                )
            }
        }
    }
}

@Composable
fun checkInManualTestFormWasDevicePreviouslyRepairedComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Labels are used as the resources give them, without capitalisation; the stored values are
    // the ids "Yes" and "No".
    val yesString = stringResource(MR.strings.checkins_device_manual_form_yes)
    val noString = stringResource(MR.strings.checkins_device_manual_form_no)
    val listItems = mutableListOf(
        StringItem(id = "Yes", text = yesString),
        StringItem(id = "No", text = noString),
    )

    // The selected id is written to wasDevicePreviouslyRepaired.
    CheckInManualTestFormButtonSelector(
        value = value,
        title = stringResource(MR.strings.checkins_device_manual_previously_repaired)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        listItems = listItems,
        enabled = enabled,
        onSelectValue = { value -> model?.onTestChange(manualTest.copy(wasDevicePreviouslyRepaired = value)) })
}

@Composable
fun checkInManualTestFormRangeOfBatteryComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Each range string is both id and label, so the stored deviceBatteryRange is the literal
    // text, e.g. "21 - 40%".
    val na = "N/A"
    val firstRangeString = "0 - 20%"
    val secondRangeString = "21 - 40%"
    val thirdRangeString = "41 - 60%"
    val fourthRangeString = "61 - 80%"
    val fifthRangeString = "81 - 100%"
    val listItems = mutableListOf(
        StringItem(id = na, text = na),
        StringItem(id = firstRangeString, text = firstRangeString),
        StringItem(id = secondRangeString, text = secondRangeString),
        StringItem(id = thirdRangeString, text = thirdRangeString),
        StringItem(id = fourthRangeString, text = fourthRangeString),
        StringItem(id = fifthRangeString, text = fifthRangeString),
    )

    // Required title; the chosen range is written to deviceBatteryRange.
    CheckInManualTestFormButtonSelector(
        value = value,
        title = stringResource(MR.strings.checkins_device_manual_battery_percentage)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        listItems = listItems,
        enabled = enabled,
        onSelectValue = { value -> model?.onTestChange(manualTest.copy(deviceBatteryRange = value)) })
}

@Composable
fun checkInManualTestFormWasDeviceInContactWithLiquidsComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Only "No" is a regular option.
    val noString = stringResource(MR.strings.checkins_device_manual_form_no)
    val listItems = mutableListOf(
        StringItem(id = "No", text = noString),
    )
    // Not remembered and always true, so the others section is always offered.
    val showOther = mutableStateOf(true)
    // "Yes" is passed as the item that opens the section asking how the contact happened. The
    // chosen value is written to wasDeviceInContactWithLiquids.
    CheckInManualTestFormButtonSelector(
        value = value,
        title = stringResource(MR.strings.checkins_device_manual_contact_liquids_2)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        othersSelectorValuesTitle = stringResource(MR.strings.checkins_device_manual_contact_liquids_how)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        otherSelectorItem = StringItem(
            id = "Yes",
            text = stringResource(MR.strings.checkins_device_manual_form_yes)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
        listItems = listItems,
        showOthersSection = showOther.value,
        enabled = enabled,
        othersAlignment = "Left",
        onSelectValue = { value -> model?.onTestChange(manualTest.copy(wasDeviceInContactWithLiquids = value)) },
    )
}

// Builds the "can we reset" question: its Yes/No choices, the capitalised reset label,
// and the remembered handler that is passed to the button selector.
@Composable
fun checkInManualTestFormCanWeResetComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // The ids "Yes" and "No" are stored in canWeResetDevice; the labels are not capitalised.
    val options = mutableListOf(
        StringItem("Yes", stringResource(MR.strings.checkins_device_manual_form_yes)),
        StringItem("No", stringResource(MR.strings.checkins_device_manual_form_no))
    )
    val capitalisedText = stringResource(MR.strings.checkins_device_manual_factory_reset)
        .replaceFirstChar {
            if (it.isLowerCase()) it.titlecase()
            else it.toString()
        }
    val title = "$capitalisedText*"
    // The click handler is remembered on model and test and writes the chosen key.
    CheckInManualTestFormButtonSelector(
        selectedOption = value,
        title = title,
        options = options,
        formIsEnabled = enabled,
        onClick = remember(model, manualTest) { { key ->
            model?.onTestChange(manualTest.copy(canWeResetDevice = key))
        } }
    )
}

// Serial number and IMEI form: a row holding the IMEI caption, its input surface,
// the serial number caption and its input surface.
@Composable
fun serialNumberImeiFormComposable(
    imeiValue: String,
    serialValue: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // IMEI label and a 329 dp input surface on the left, then the serial-number label and a 242 dp
    // surface on the right.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Column(
            modifier = Modifier.width(175.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(MR.strings.base_alert_imei).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 31.dp, end = 44.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                contentColor = Color(0xFFF4F5F6),
                color = Color(0xFFF4F5F6),
                elevation = 0.dp,
            ) {
            }
        }
        Column(
            modifier = Modifier.padding(end = 45.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(MR.strings.diagnostic_testing_info_serial_num).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(
            modifier =
                Modifier
                    .width(242.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                contentColor = Color(0xFFF4F5F6),
                color = Color(0xFFF4F5F6),
                elevation = 0.dp,
            ) {
            }
        }
    }
}

// Model section of the manual test form: a row with a year label column and a surface column
// that hosts the form contents.
@Composable
fun modelFormComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Label column of 175 dp and a 329 dp surface holding the model field.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(175.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "${
                    stringResource(MR.strings.checkins_device_manual_model_year)
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                }*",
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 31.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                shape = RoundedCornerShape(
                    12.dp
                ),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
            ) {
                // Shows value as passed in an editable field, with no formatting or fallback when
                // it is empty.
                modelFormContent(value, enabled, model, manualTest)
            }
        }
    }
}

// Builds the text field form layout: a row with a label column and a surface column
// that wraps the input content.
@Composable
fun textFieldFormComposable(
    text: String,
    value: String,
    placeholderText: String,
    enabled: Boolean = true,
    setFocus: Boolean = false,
    maxLength: Int = 0,
    onValueChange: (String) -> Unit
) {
    // Label with 68 dp end padding, then a 242 dp input column with 44 dp end padding.
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(modifier = Modifier.padding(end = 68.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = text, color = Color(0xFF434343), fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = Roboto.regular, lineHeight = 18.sp, overflow = TextOverflow.Ellipsis)
        }
        Column(modifier = Modifier.width(242.dp).padding(end = 44.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFFF4F5F6), contentColor = Color(0xFFF4F5F6)) {
                // Input field content
                textFieldFormContent(enabled, value, placeholderText, setFocus, maxLength, onValueChange)
            }
        }
    }
}

// Lays out the liquids and previously-repaired questions side by side,
// with a vertical divider between them.
@Composable
fun checkInManualTestFormLiquidsAndRepairedComposable(
    wasDeviceInContactWithLiquids: String,
    wasDevicePreviouslyRepaired: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Options shared by both questions, stored as the ids "Yes" and "No".
    val formBooleanOptions =
        mutableListOf(
            StringItem(
                id = "Yes",
                text = stringResource(MR.strings.checkins_device_manual_form_yes),
            ),
            StringItem(
                id = "No",
                text = stringResource(MR.strings.checkins_device_manual_form_no),
            ),
        )
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val liquidsTitle =
                stringResource(MR.strings.checkins_device_manual_contact_liquids).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                } + "*"
            // Selections go through checkInManualTestFormLiquidsSelected, remembered on model and
            // test.
            CheckInManualTestFormButtonSelector(
                preselectedItem = wasDeviceInContactWithLiquids,
                title = liquidsTitle,
                items = formBooleanOptions,
                onSelected =
                    remember(model, manualTest) {
                        { selected: String ->
                            checkInManualTestFormLiquidsSelected(model, manualTest, selected)
                        }
                    },
                isEnabled = enabled,
            )
        }
        Column(
            modifier = Modifier.padding(start = 15.dp, end = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            VerticalDividerUI(70.dp)
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val repairedTitle =
                stringResource(MR.strings.checkins_device_manual_previously_repaired).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                } + "*"
            // paddingBottom and paddingTop size this selector's area; selections go through
            // checkInManualTestFormRepairedSelected.
            CheckInManualTestFormButtonSelector(
                preselectedItem = wasDevicePreviouslyRepaired,
                title = repairedTitle,
                items = formBooleanOptions,
                onSelected =
                    remember(model, manualTest) {
                        { selected: String ->
                            checkInManualTestFormRepairedSelected(model, manualTest, selected)
                        }
                    },
                isEnabled = enabled,
                paddingBottom = 152.dp,
                paddingTop = 24.dp,
            )
        }
    }
}

/**
 * Returns the current value of the component state.
 */
private fun currentFormState(state: State<CheckInManualTestFormComponent.State>): CheckInManualTestFormComponent.State {
    return state.value
}

/**
 * Stores the reported requester in the holder.
 */
private fun storeButtonFocus(
    buttonFocus: MutableState<FocusRequester>,
    focusRequester: FocusRequester
) {
    buttonFocus.value = focusRequester
}

// The "can you test the device" section of a manual test form: the device-on question and,
// for enabled phone types with an answer given, an alert depending on whether the answer is "Yes".
private fun getManualTestFormCanYouTestDevice(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, isFocused: MutableState<Boolean>, model: CheckInManualTestFormComponent.Model, optionsButtonMode: List<StringItem>): @Composable () -> Unit = {

    Box {

        // The question is drawn 14 dp from the top in button mode, with the details field's focus
        // passed in; a null answer is shown as an empty string.
        Column(modifier = Modifier.padding(top = 14.dp)) {
            checkInManualTestFormCanDeviceTurnedOnComposable(manualTest.canDeviceTurnedOn ?: "", manualTest, enabled, model, true, isFocused.value, optionsButtonMode)
        }

        // A when statement with a single branch, so other device types draw nothing more here.
        when (DeviceTypes.getValue(manualTest.type)) {
            DeviceTypes.getValue(DeviceTypes.IPHONE), DeviceTypes.getValue(DeviceTypes.ANDROID) -> {
                // The alert appears only on an enabled form with an answer given; isYes picks
                // which alert variant is shown.
                if (enabled) {
                    Column {
                        manualTest.canDeviceTurnedOn?.let {
                            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
                                val isYes = manualTest.canDeviceTurnedOn == "Yes"
                                AlertTestTypeComposable(isYes)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Content blocks for the can-you-test, password, colour and location, main problem,
// liquids and repair, accessories and IMEI questions of the manual test form.
@Composable
private fun manualTestFormCanYouTestDeviceContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    model: CheckInManualTestFormComponent.Model,
    isFocused: MutableState<Boolean>
) {
    // Remembered handler that writes the details field's focus into the shared flag.
    val onFocusChanged = remember { { focus: FocusState ->
            isFocused.value = focus.isFocused
        }
    }
    // Details text area with its stored text, next target and focus handler.
    checkInManualTestFormDeviceMoreDetailsComposable(
        manualTest.moreDetailsIssue, manualTest, enabled,
        nextFieldFocused, model, onFocusChanged
    )
}

@Composable
private fun manualTestFormPasswordAndLocationContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model
) {
    // Passes the stored password and location with the shared password requester.
    checkInManualTestFormPasswordAndLocationComposable(
        manualTest.devicePassword, manualTest.location, manualTest,
        enabled, passwordFocus, model
    )
}

@Composable
private fun manualTestFormPasswordTypeContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model
) {
    // Passes the stored password to the pattern/code block.
    checkInManualTestFormPasswordTypeComposable(
        manualTest.devicePassword, manualTest,
        enabled, passwordFocus, model
    )
}

@Composable
private fun manualTestFormDeviceColorAndLocationContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model,
    colors: List<String>,
    nextFieldFocused: FocusRequester
) {
    // Passes the stored location, colours and next target.
    checkInManualTestFormDeviceColorAndLocationComposable(
        manualTest.location, manualTest, enabled, model,
        colors, nextFieldFocused
    )
}

@Composable
private fun manualTestFormMainProblemContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    // Passes the stored main problem.
    checkInManualTestFormMainProblemComposable(
        manualTest.deviceMainProblem, manualTest,
        enabled, model
    )
}

@Composable
private fun manualTestFormLiquidsAndRepairedAndCrackedContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    // Passes the three stored answers.
    checkInManualTestFormLiquidsAndRepairedAndCrackedComposable(
        manualTest.wasDeviceInContactWithLiquids,
        manualTest.wasDevicePreviouslyRepaired,
        manualTest.backGlassCracked, manualTest,
        enabled, model
    )
}

@Composable
private fun manualTestFormLiquidsAndRepairedOnlyContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    // Passes the liquids and repair answers only.
    checkInManualTestFormLiquidsAndRepairedComposable(
        manualTest.wasDeviceInContactWithLiquids,
        manualTest.wasDevicePreviouslyRepaired, manualTest,
        enabled, model
    )
}

@Composable
private fun manualTestFormAccessoriesLeftContent(
    options: List<String>,
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    // Forwards the options to the older accessories selector.
    checkInManualTestFormAreThereAccessoriesLeftComposable(options, manualTest, enabled, model)
}

@Composable
private fun manualTestFormAccessoriesLeftV2Content(
    options: List<String>,
    manualTest: CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    model: CheckInManualTestFormComponent.Model
) {
    // Forwards options and the stored additional-accessories text to the V2 selector.
    checkInManualTestFormAreThereAccessoriesLeftV2Composable(
        options,
        manualTest.additionalAccessories,
        manualTest,
        enabled,
        nextFieldFocused,
        model
    )
}

@Composable
private fun manualTestFormAccessoriesLeftV2ExtraContent(
    manualTest: CheckInManualTest
) {
    // Compares getValue results to detect iPhone.
    val deviceType = DeviceTypes.getValue(manualTest.type)
    // For iPhone with the device on or the question unanswered, an empty row padded by 20 dp is
    // drawn, which only takes up space.
    if (deviceType == DeviceTypes.getValue(DeviceTypes.IPHONE) &&
        (manualTest.canDeviceTurnedOn == "Yes" || manualTest.canDeviceTurnedOn == null)
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

        }
    }
}

@Composable
private fun manualTestFormImeiAndBatteryContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model
) {
    // IMEI check row that shows deviceId.
    checkInManualTestFormImeiCheckComposable(
        manualTest.deviceId, manualTest,
        enabled, imeiFocus, model
    )
}

private fun onCanDeviceTurnedOnValueChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    newValue: String,
) {
    // Writes the device-on answer.
    model?.onTestChange(manualTest.copy(canDeviceTurnedOn = newValue))
}

private fun onMoreDetailsValueChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    newValue: String,
) {
    // Writes the details text.
    model?.onTestChange(manualTest.copy(moreDetailsIssue = newValue))
}

@Composable
private fun passwordFieldContent(
    password: String,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    passwordIsFocused: MutableState<Boolean>,
) {
    // Placeholder label for the password field.
    val passwordLabel = stringResource(MR.strings.checkins_device_manual_password_na)
    val onFocusChanged = remember { { isFocused: Boolean -> passwordIsFocused.value = isFocused } }
    val onFocusRequesterChanged = remember(passwordFocus) {
        { focusRequester: FocusRequester -> passwordFocus.value = focusRequester }
    }
    // Keyed on model and test so each copy of the test gets a matching handler.
    val onValueChange =
        remember(model, manualTest) {
            { newValue: String ->
                model?.onTestChange(manualTest.copy(devicePassword = newValue))
            }
        }
    ManualFormCustomTextField(
        value = password,
        placeholder = passwordLabel,
        enabled = !enabled,
        onFocusChanged = { onFocusChanged(it.isFocused) },
        onValueChange = { onValueChange(it) },
    )
}

@Composable
private fun locationFieldContent(
    location: String,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    locationIsFocused: MutableState<Boolean>,
) {
    // Placeholder label for the location field.
    val locationLabel = stringResource(MR.strings.checkins_device_manual_bin_location)
    val onFocusChanged = remember { { isFocused: Boolean -> locationIsFocused.value = isFocused } }
    val onValueChange =
        remember(model, manualTest) {
            { newValue: String ->
                model?.onTestChange(manualTest.copy(location = newValue))
            }
        }
    ManualFormCustomTextField(
        value = location,
        placeholder = locationLabel,
        enabled = false,
        onFocusChanged = { onFocusChanged(it.isFocused) },
        onValueChange = { onValueChange(it) },
    )
}

// Switches between pattern and passcode entry and clears the stored password.
private fun onPasswordTypeChange(
    showPatternPassword: MutableState<Boolean>,
    showCodePassword: MutableState<Boolean>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    newValue: String,
) {
    // Any value other than "Pattern Password", including an empty one, selects code entry. Both
    // branches also reset devicePassword to "", so the previous entry does not carry over to the
    // other format.
    if (newValue == "Pattern Password") {
        showPatternPassword.value = true
        showCodePassword.value = false
        model?.onTestChange(manualTest.copy(devicePasswordType = 1, devicePassword = ""))
    } else {
        showCodePassword.value = true
        showPatternPassword.value = false
        model?.onTestChange(manualTest.copy(devicePasswordType = 2, devicePassword = ""))
    }
}

@Composable
private fun manualTestPasswordField(
    password: String,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    passwordIsFocused: MutableState<Boolean>
) {
    // Read-only when disabled; edits go through onManualTestTextChange.
    ManualFormCustomTextField(
        value = password,
        placeholder = stringResource(MR.strings.checkins_device_manual_password_na),
        readOnly = !enabled,
        onFocusChanged =
            remember {
                { isFocused ->
                    passwordIsFocused.value = isFocused.isFocused
                }
            },
        onValueChange =
            (
                remember(
                    model,
                    manualTest
                ) {
                    { enteredText: String ->
                        onManualTestTextChange(model, manualTest, enteredText)
                    }
                }
            )
    )
}

private fun onManualTestTextChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    enteredText: String
) {
    // Writes the entered text as devicePassword.
    model?.onTestChange(
        manualTest.copy(
            devicePassword = enteredText
        )
    )
}

@Composable
private fun checkInManualTestFormDeviceColorAndLocationComposable(
    location: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String>,
    issuesFocus: FocusRequester? = null
) {
    val locationIsFocused = remember { mutableStateOf(false) }

    // Location field of up to 6 lines; edits write location.
    ManualFormCustomTextField(
        value = location,
        label = stringResource(MR.strings.checkins_device_manual_bin_location),
        maxLines = 6,
        onFocusChanged = { locationIsFocused.value = it.isFocused },
        onValueChange = { model?.onTestChange(manualTest.copy(location = it)) }
    )
}

private fun areThereAccessoriesLeftOptionChange(
    model: CheckInManualTestFormComponent.Model?,
    firstRow: List<StringItem>,
    secondRow: List<StringItem>,
    option: String,
    isComment: Boolean
) {
    // Passes the option, the comment flag and the ids of every listed option from both rows.
    model?.onOptionChange(option, isComment, (firstRow + secondRow).map { it.id })
}

private fun areThereAccessoriesLeftV2TestChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    it: String
) {
    // Writes the free text to additionalAccessories.
    model?.onTestChange(manualTest.copy(additionalAccessories = it))
}

private fun areThereAccessoriesLeftV2ListChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    it: List<*>
) {
    // List.toString gives the bracketed form such as "[Case, USB Cable]", which the accessories
    // section strips when reading back.
    model?.onTestChange(manualTest.copy(areThereAccessoriesLeft = it.toString()))
}

@Composable
internal fun checkInManualTestFormOtherDeviceTypeField(
    otherDeviceType: String,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    typeIsFocused: MutableState<Boolean>
) {
    // Required label; edits write otherDeviceType.
    ManualFormCustomTextField(
        value = otherDeviceType,
        label = stringResource(MR.strings.checkins_device_manual_device_type).replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase() else char.toString()
        } + "*",
        disabled = !enabled,
        onFocusChanged = {
            typeIsFocused.value = it.isFocused
        },
        onValueChange = {
            model?.onTestChange(manualTest.copy(otherDeviceType = it))
        }
    )
}

@Composable
internal fun checkInManualTestFormImeiField(
    imei: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    imeiIsFocused: MutableState<Boolean>
) {
    // Required label; edits write deviceImei.
    ManualFormCustomTextField(
        value = imei,
        label = stringResource(MR.strings.checkins_device_manual_imei_serial).replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase() else char.toString()
        } + "*",
        disabled = !enabled,
        onFocusChanged = {
            imeiIsFocused.value = it.isFocused
        },
        onValueChange = {
            model?.onTestChange(manualTest.copy(deviceImei = it))
        }
    )
}

@Composable
private fun checkInManualTestFormImeiField(
  imei: String,
  placeholderText: String,
  enabled: Boolean,
  imeiFocus: MutableState<FocusRequester?>,
  model: CheckInManualTestFormComponent.Model?,
  manualTest: CheckInTest.CheckInManualTest,
  isFocused: MutableState<Boolean>
) {
  // Anonymous functions are used as the remembered handlers.
  val onFocusChanged = remember {
    fun(it: Boolean) {
      isFocused.value = it
    }
  }

  val onFocusRequest = remember(
    imeiFocus
  ) {
    fun(it: FocusRequester) {
      imeiFocus.value = it
    }
  }

  // Keyed on model and test so edits copy the current test.
  val onValueChange = remember(
    model,
    manualTest
  ) {
    fun(it: String) {
      model?.onTestChange(manualTest.copy(deviceImei = it))
    }
  }

  // Read-only when disabled; edits write deviceImei.
  ManualFormCustomTextField(
    value = imei,
    placeholder = placeholderText,
    readOnly = !enabled,
    onFocusChanged = { onFocusChanged(it.isFocused) },
    onValueChange = onValueChange
  )
}

// IMEI/serial-number row of the manual test form: a capitalized label with a trailing asterisk and an input field.
@Composable
fun checkInManualTestFormImeiCheckComposable(
    model: CheckInManualTestFormComponent.Model,
    manualTest: CheckInTest.CheckInManualTest,
    imei: String,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    imeiIsFocused: MutableState<Boolean>
) {
    // Single field with a scan button as trailing icon; edits go through imeiUpdateChange.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column {
            ManualFormCustomTextField(
                value = imei,
                label = stringResource(MR.strings.checkins_device_manual_imei_sn)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                readOnly = !enabled,
                trailingIcon = { ImeiScanButton(model) },
                onFocusChanged = { isFocused -> imeiIsFocused.value = isFocused.isFocused },
                onValueChange = { value -> model.imeiUpdateChange(value, manualTest) }
            )
        }
    }
}

// IMEI verification row, shown once the IMEI has been verified.
@Composable
private fun ImeiCheckContent(model: CheckInManualTestFormComponent.Model?) {
    // Draws nothing until the model state reports the IMEI as verified.
    if (model?.state?.value?.imeiVerified == true) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column {
                Image(
                    painter = svgResource("icons/circle-check.svg"),
                    contentDescription = "",
                    modifier = Modifier.height(24.dp),
                    contentScale = ContentScale.FillHeight,
                )
            }
            Column(modifier = Modifier.padding(start = 8.dp)) {
                Text(
                    text = stringResource(MR.strings.checkins_device_manual_model_found)
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

private fun setImeiIsFocused(imeiIsFocused: MutableState<Boolean>, it: Boolean) {
    // Stores the focus flag.
    imeiIsFocused.value = it
}

private fun setImeiFocus(imeiFocus: MutableState<FocusRequester>, it: FocusRequester) {
    // Stores the requester in the holder.
    imeiFocus.value = it
}

private fun onImeiChanged(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    imei: String
) {
    // Writes the IMEI as deviceImei.
    model?.onTestChange(
        manualTest.copy(deviceImei = imei)
    )
}

@Composable
private fun checkInManualTestFormImeiCheckComposableContent(model: CheckInManualTestFormComponent.Model) {
    // Three label and value rows with brand, model and MPN from the model's gsm fields; each label
    // gets ": " appended.
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 30.dp)
            .height(60.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ){
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier,
                        text = stringResource(MR.strings.checkins_device_manual_brand).replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }  + ": ",
                        fontFamily = Roboto.regular,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF434343),
                    )
                }

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier,
                        text = model.state.value.gsmBrand,
                        fontFamily = Roboto.light,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF434343),
                    )
                }
            }
          Row(
              horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.Top
          ) {
              Column(
                  verticalArrangement = Arrangement.Top,
                  horizontalAlignment = Alignment.Start
              ) {
                  Text(
                      modifier = Modifier,
                      text = stringResource(MR.strings.diagnostic_testing_info_model).replaceFirstChar {
                          if (it.isLowerCase()) it.titlecase() else it.toString()
                      } + ": ",
                      fontFamily = Roboto.regular,
                      fontSize = 12.sp,
                      fontWeight = FontWeight(500),
                      lineHeight = 16.sp,
                      overflow = TextOverflow.Ellipsis,
                      color = Color(0xFF434343),
                  )
              }

              Column(
                  verticalArrangement = Arrangement.Top,
                  horizontalAlignment = Alignment.Start
              ) {
                  Text(
                      modifier = Modifier,
                      text = model.state.value.gsmModel,
                      fontFamily = Roboto.light,
                      fontSize = 12.sp,
                      fontWeight = FontWeight(500),
                      lineHeight = 16.sp,
                      overflow = TextOverflow.Ellipsis,
                      color = Color(0xFF434343),
                  )
              }
          }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier,
                        text = stringResource(MR.strings.diagnostic_testing_info_mpn).replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        } + ": ",
                        fontFamily = Roboto.regular,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF434343),
                    )
                }

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier,
                        text = model.state.value.gsmMpn,
                        fontFamily = Roboto.light,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF434343),
                    )
                }
            }
        }
    }
}

// Text field contents for the battery, brand and model inputs of the manual test form,
// together with their focus and value-change handlers.
fun batteryFieldContent(
    battery: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    batteryIsFocused: MutableState<Boolean>
): @Composable (() -> Unit) {
    // Returns a composable lambda, so the field is composed only where the caller invokes it;
    // edits write deviceBatteryRange.
    return {
        val batteryLabel = stringResource(MR.strings.checkins_device_manual_percentage).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        }

        ManualFormCustomTextField(
            value = battery,
            label = batteryLabel,
            disabled = !enabled,
            onFocusChange = remember { { batteryIsFocused.value = it.isFocused } },
            onValueChange = remember(model, manualTest) {
                {
                    model?.onTestChange(
                        manualTest.copy(
                            deviceBatteryRange = it
                        )
                    )
                }
            }
        )
    }
}

fun brandFieldContent(
    brand: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    brandIsFocused: MutableState<Boolean>
): @Composable (() -> Unit) {
    // Returns a composable lambda; edits write deviceManufacturer.
    return {
        val brand_label = stringResource(MR.strings.checkins_device_manual_device_brand).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        }

        ManualFormCustomTextField(
            value = brand,
            label = brand_label,
            disabled = !enabled,
            onFocusChange = remember { { brandIsFocused.value = it.isFocused } },
            onValueChange = remember(model, manualTest) {
                {
                    model?.onTestChange(
                        manualTest.copy(
                            deviceManufacturer = it
                        )
                    )
                }
            }
        )

    }
}

fun modelFieldContent(
    deviceModel: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    modelIsFocused: MutableState<Boolean>,
    fakeColor: String
): @Composable (() -> Unit) {
    // Returns a composable lambda; the label is looked up when it is invoked.
    return {
        val model_label = stringResource(MR.strings.checkins_device_manual_device_model).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        }

        ManualFormCustomTextField(
            value = deviceModel,
            label = model_label,
            disabled = !enabled,
            onFocusChange = remember { { modelIsFocused.value = it.isFocused } },
            // The color is set together with the model on every change.
            onValueChange = remember(
                model,
                manualTest
            ) {
                {
                    model?.onTestChange(
                        manualTest.copy(
                            deviceModel = it,
                            deviceColor = fakeColor
                        )
                    )
                }
            }
        )
    }
}

@Composable
internal fun checkInManualTestFormCommentsComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Plain text field, read-only when disabled. Edits write comments without the equality check
    // used by the public comments composable.
    Column {
        val isFocused = remember { mutableStateOf(false) }

        BasicTextField(
            modifier = Modifier
                .onFocusChanged {
                    isFocused.value = it.isFocused
                },
            value = value,
            onValueChange = {
                model?.onTestChange(manualTest.copy(comments = it))
            },
            readOnly = !enabled
        )
    }
}

@Composable
private fun getManualTestFormBrandLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Brand selector with the caller's enabled flag.
    checkInManualTestFormBrandComposable(
        value = manualTest.deviceManufacturer,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormBrandLambda(
    manualTest: CheckInTest.CheckInManualTest,
    model: CheckInManualTestFormComponent.Model?
) {
    // Two-argument overload that shows the brand read-only, used for iPhone and Android.
    checkInManualTestFormBrandComposable(
        value = manualTest.deviceManufacturer,
        manualTest = manualTest,
        enabled = false,
        model = model
    )
}

@Composable
private fun getManualTestFormModelLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // modelValue comes from deviceModel and idValue from deviceId.
    checkInManualTestFormModelComposable(
        modelValue = manualTest.deviceModel,
        idValue = manualTest.deviceId,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormModelFormLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    modelFormComposable(
        value = manualTest.deviceModel,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormSerialNumberImeiLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // The IMEI comes from deviceImei and the serial from deviceId.
    serialNumberImeiFormComposable(
        imeiValue = manualTest.deviceImei,
        serialValue = manualTest.deviceId,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormPasswordLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Password row showing devicePassword.
    checkInManualTestFormPasswordComposable(
        value = manualTest.devicePassword,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormPhoneCarrierLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Carrier row showing devicePhoneCarrier.
    checkInManualTestFormPhoneCarrierComposable(
        value = manualTest.devicePhoneCarrier,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormPreviouslyRepairedLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Repair question showing wasDevicePreviouslyRepaired.
    checkInManualTestFormWasDevicePreviouslyRepairedComposable(
        value = manualTest.wasDevicePreviouslyRepaired,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormContactWithLiquidsLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Liquids question showing wasDeviceInContactWithLiquids.
    checkInManualTestFormWasDeviceInContactWithLiquidsComposable(
        value = manualTest.wasDeviceInContactWithLiquids,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormRangeOfBatteryLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Battery range showing deviceBatteryRange.
    checkInManualTestFormRangeOfBatteryComposable(
        value = manualTest.deviceBatteryRange,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormCanWeResetLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Reset question showing canWeResetDevice.
    checkInManualTestFormCanWeResetComposable(
        value = manualTest.canWeResetDevice,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormLocationLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Location row showing location.
    checkInManualTestFormLocationComposable(
        value = manualTest.location,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

// Location text field; edits are written back into the manual test through the model
@Composable
private fun checkInManualTestFormLocationField(
    value: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest
) {
    // Up to 6 lines; edits write location when a model exists.
    ManualFormCustomTextField(
        value = value,
        label = stringResource(MR.strings.checkins_table_column_location)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        enabled = !enabled,
        maxLines = 6,
        onValueChange = remember(model, manualTest) {
            { text: String ->
                if (model != null)
                    model.onTestChange(manualTest.copy(location = text))
            }
        }
    )
}

// Pointer entering the selection button: highlight it and mark it as hovered
private fun AwaitPointerEventScope.buttonSelectionPointerEnter(
    isHovered: MutableState<Boolean>,
    colorState: MutableState<Color>,
    event: PointerEvent
) {
    // Pointer entry sets the highlight colour and marks the button hovered.
    colorState.value = Color(0xFFEBEDFF)
    isHovered.value = true
}

// Pointer leaving the selection button: keep the highlight only while it is focused
private fun AwaitPointerEventScope.buttonSelectionPointerExit(
    isFocused: MutableState<Boolean>,
    isHovered: MutableState<Boolean>,
    colorState: MutableState<Color>,
    event: PointerEvent
) {
    // On exit the colour stays highlighted only while the button has focus.
    colorState.value =
        if (isFocused.value) Color(0xFFEBEDFF) else Color(0xFFEFEFEF)
    isHovered.value = false
}

private fun buttonSelectionOnFocusChanged(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    colorDelegate: MutableState<Color>,
    state: FocusState
) {
    // Records focus, forwards it to onFocus, and sets the highlight or idle colour.
    if (state.isFocused) {
        isFocused.value = true
        onFocus?.invoke(true)
        setButtonSelectionColor(colorDelegate, Color(0xFFEBEDFF))
    } else {
        isFocused.value = false
        onFocus?.invoke(false)
        setButtonSelectionColor(colorDelegate, Color(0xFFEFEFEF))
    }
}

@Composable
private fun RowScope.buttonSelectionText(value: StringItem) {
    Text(
        text = value.text,
        color = Color(0xFF434343),
        fontSize = 15.sp,
        fontFamily = Roboto.light,
        lineHeight = 18.sp,
        fontWeight = FontWeight.W400,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * Requests focus as the effect starts; its dispose action does nothing.
 */
private fun DisposableEffectScope.buttonSelectionRequestFocus(
    fRequester: FocusRequester
): DisposableEffectResult {
    fRequester.requestFocus()
    return onDispose { }
}

private fun buttonMultipleSelectionColor(
    colorDelegate: MutableState<Color>,
): Color {
    // Current colour in the holder.
    return colorDelegate.value
}

private fun setButtonMultipleSelectionColor(
    colorDelegate: MutableState<Color>,
    color: Color
) {
    // Replaces the colour in the holder.
    colorDelegate.value = color
}

private fun buttonMultipleSelectionOnHoverEnter(
    it: AwaitPointerEventScope,
    isHovered: MutableState<Boolean>,
    colorDelegate: MutableState<Color>,
    event: PointerEvent
) {
    // Hover start: highlight and mark hovered.
    setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEBEDFF))
    isHovered.value = true
}

private fun buttonMultipleSelectionOnHoverExit(
    isFocused: MutableState<Boolean>,
    isHovered: MutableState<Boolean>,
    colorDelegate: MutableState<Color>,
    it: AwaitPointerEventScope,
    event: PointerEvent
) {
    // Hover end: keep the highlight only while focused.
    if (isFocused.value) {
        setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEBEDFF))
    } else {
        setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEFEFEF))
    }
    isHovered.value = false
}

private fun buttonMultipleSelectionOnFocusChanged(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    colorDelegate: MutableState<Color>,
    state: FocusState
) {
    // Same focus handling as the single-selection button.
    if (state.isFocused) {
        isFocused.value = true
        onFocus?.invoke(true)
        setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEBEDFF))
    } else {
        isFocused.value = false
        onFocus?.invoke(false)
        setButtonMultipleSelectionColor(colorDelegate, Color(0xFFEFEFEF))
    }
}

@Composable
private fun RowScope.buttonMultipleSelectionText(textButton: StringItem) {
    Text(
        text = textButton.text,
        color = Color(0xFF434343),
        fontSize = 15.sp,
        fontFamily = Roboto.light,
        lineHeight = 18.sp,
        fontWeight = FontWeight.W400,
        overflow = TextOverflow.Ellipsis,
        letterSpacing = 0.2.sp
    )
}

private fun DisposableEffectScope.buttonMultipleSelectionRequestFocus(
    fRequester: FocusRequester
): DisposableEffectResult {
    fRequester.requestFocus()
    return onDispose { }
}

private fun onSelectorFocusA(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    // Records focus and forwards it.
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickA(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    value: String
) {
    // Opens the section and records the value without reporting it.
    toggle.value = true
    selectedValue.value = value
}

private fun onSelectorFocusB(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickB(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    coroutineScope: CoroutineScope,
    focusRequester: FocusRequester,
    value: String
) {
    // Closes the section, records and reports the value, then requests focus in a coroutine, so
    // the request runs after this call returns.
    toggle.value = false
    selectedValue.value = value
    onDeviceChange(value)
    coroutineScope.launch {
        focusRequester.requestFocus()
    }
}

private fun onSelectorFocusC(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickC(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    value: String
) {
    // Opens the section, records the value and reports an empty string.
    toggle.value = true
    selectedValue.value = value
    onDeviceChange("")
}

private fun onSelectorFocusD(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickD(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    value: String
) {
    // Closes the section, records and reports the value.
    toggle.value = false
    selectedValue.value = value
    onDeviceChange(value)
}

private fun onSelectorFocusE(
    isFocused: MutableState<Boolean>,
    onFocus: ((Boolean) -> Unit)?,
    state: Boolean
) {
    isFocused.value = state
    onFocus?.invoke(state)
}

private fun onSelectorPickE(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    value: String
) {
    // Opens the section and records the value without reporting it.
    toggle.value = true
    selectedValue.value = value
}

fun onFocusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, it: Boolean) {
    // Records focus and forwards it to onFocus when given.
    isFocused.value = it
    onFocus?.invoke(it)
}

fun onOtherValueSelected(
    toggle: MutableState<Boolean>,
    otherValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    value: String
) {
    // Closes the section, stores the text and reports it.
    toggle.value = false
    otherValue.value = value
    onDeviceChange(value)
}

@Composable
fun otherValueField(
    otherValue: MutableState<String>,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    focusManager: FocusManager,
    onDeviceChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester?>
) {
    // Answer field. Next goes to nextFieldFocused, or to the next element when there is no target,
    // and failures are logged; each edit goes straight to onDeviceChange.
    ManualFormCustomTextField(
        value = otherValue.value,
        label = stringResource(MR.strings.diagnostic_manual_test_answer)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        disabled = !enabled,
        onNext = remember(nextFieldFocused, focusManager) {
            {
                try {
                    if (nextFieldFocused != null)
                        nextFieldFocused.requestFocus()
                    else
                        focusManager.moveFocus(FocusDirection.Next)
                } catch (e: Exception) {
                    logger.i(e)
                }
            }
        },
        onValueChange = remember(onDeviceChange) {
            { newValue ->
                onDeviceChange(newValue)
            }
        }
    )
}

fun displaySelector(
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    otherValue: MutableState<String>,
    value: String,
    isComment: Boolean = false
) { // remove or add from list
    // Toggles the value's membership. Unless isComment is true, it then removes the Other caption
    // id and clears the free text. For example ["Case","Other"] with "USB Cable" gives
    // ["Case","USB Cable"] and empty text.
    if (selectedValues.value.contains(value))
        selectedValues.value.remove(value)
    else
        selectedValues.value.add(value)

    if (!isComment) {
        // remove other option and otherValue
        if (selectedValues.value.contains(otherCaption.id)) {
            selectedValues.value.remove(otherCaption.id)
            otherValue.value = ""
        }
    }
}

fun onOptionSelected(
    onOptionChange: (String, Boolean) -> Unit,
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    otherValue: MutableState<String>,
    value: String
) {
    // Reports first, then closes the section.
    onOptionChange(value, false)
    toggle.value = false
    // set selectedValues (remove other eventual options)
    if (value == "None")
        // "None" empties the selection before the toggle below adds it back, so it ends up alone;
        // any other value first removes "None". ["Case"] with "None" gives ["None"]; ["None"] with
        // "Case" gives ["Case"].
        selectedValues.value.removeAll(selectedValues.value)
    else
        selectedValues.value.remove("None")

    // A non-comment call, so Other is dropped and its text cleared as well.
    displaySelector(selectedValues, otherCaption, otherValue, value)
}

fun onOtherOptionSelected(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherValue: MutableState<String>,
    otherCaption: StringItem,
    value: String
) {
    // Opens the section, empties the selection and adds the current free text as a comment entry,
    // so Other itself is not stored by its id.
    toggle.value = true
    selectedValues.value.removeAll(selectedValues.value)
    displaySelector(selectedValues, otherCaption, otherValue, otherValue.value, isComment = true)
}

fun onMenuOptionSelected(
    onOptionChange: (String, Boolean) -> Unit,
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    otherValue: MutableState<String>,
    value: String
) {
    // Same steps as onOptionSelected.
    onOptionChange(value, false)
    toggle.value = false
    // set selectedValues (remove other eventual options)
    if (value == "None")
        selectedValues.value.removeAll(selectedValues.value)
    else
        selectedValues.value.remove("None")

    displaySelector(selectedValues, otherCaption, otherValue, value)
}

fun onMenuOtherOptionSelected(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    otherValue: MutableState<String>,
    value: String
) {
    // Like onOtherOptionSelected, but stores the caption id instead of the typed text.
    toggle.value = true
    selectedValues.value.removeAll(selectedValues.value)
    displaySelector(selectedValues, otherCaption, otherValue, otherCaption.id, isComment = true)
}

// Row of the multiple selector for the free-text "other" option: icon, label and the input surface.
@Composable
private fun manualTestFormMultipleSelectorOtherRow(
    otherText: String,
    otherValue: MutableState<String>,
    enabled: Boolean,
    maxLength: Int,
    onOptionChange: (Any?, Any?) -> Unit
) {
    // Icon, label and input surface in one row, 19 dp below the buttons.
    Row(
        modifier = Modifier.padding(top = 19.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.padding(start = 24.dp, bottom = 20.dp)) {
            Image(
                painter = svgResource("icons/otherRow.svg"),
                contentDescription = "",
                contentScale = ContentScale.FillHeight
            )
        }
        Column(modifier = Modifier.padding(start = 19.dp)) {
            Text(
                text = otherText,
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(modifier = Modifier.padding(start = 43.dp)) {
            Row {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    manualTestFormOtherAnswerField(otherValue, enabled, maxLength, onOptionChange)
                }
            }
        }
    }
}

// Free-text field for the "other" answer of the multiple selector
@Composable
private fun manualTestFormOtherAnswerField(otherValue: MutableState<String>, enabled: Boolean, maxLength: Int, onOptionChange: (String, Boolean) -> Unit) {
    // Each change reports (text, true), marking it as free text.
    ManualFormCustomTextField(
        value = otherValue.value,
        label = stringResource(MR.strings.diagnostic_manual_test_answer).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        },
        disabled = !enabled,
        onChange = remember(onOptionChange) { { it: String -> onOptionChange(it, true) } },
        maxLength = maxLength
    )
}

// "None" clears every other choice; any other value drops "None"
private fun displaySelector(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    onOptionSelected: (List<String>) -> Unit,
    value: String
) {
    // For "None" the comment section also closes.
    if (value == "None") {
        toggle.value = false
        selectedValues.value.removeAll(selectedValues.value)
    } else {
        selectedValues.value.remove("None")
    }

    // A selected value is removed, and the section stays open only if Other is still selected; an
    // unselected value is added. For example ["Case","Other"] with "Case" gives ["Other"] and an
    // open section.
    if (selectedValues.value.contains(value)) {
        selectedValues.value.remove(value)
        toggle.value = selectedValues.value.contains(otherCaption.id)
    } else {
        selectedValues.value.add(value)
    }
    // Reports the current selection list after the change.
    onOptionSelected(selectedValues.value)
}

private fun onToggleSelected(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    onOptionSelected: (List<String>) -> Unit,
    text: String
) {
    // Opens the section when the text is not yet selected, i.e. about to be added, then toggles
    // it.
    toggle.value = !selectedValues.value.contains(text)
    displaySelector(toggle, selectedValues, otherCaption, onOptionSelected, text)
}

private fun setFocused(isFocused: MutableState<Boolean>, focused: Boolean) {
    // Stores the focus flag.
    isFocused.value = focused
}

// The "other" row of the multiple selector: an icon, a caption that changes colour
// with focus, and a surface holding the comment field.
@Composable
private fun manualTestFormMultipleSelectorV2OtherRow(
    isFocused: MutableState<Boolean>,
    otherText: String,
    enabled: Boolean,
    otherValue: String,
    otherPlaceHolder: String,
    nextFieldFocused: FocusRequester,
    onCommentChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>
) {
    // Icon, focus-coloured label and comment field, 19 dp below the buttons.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .padding(top = 19.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 24.dp, bottom = 20.dp)
        ) {
            Image(
                painter = svgResource(
                    "icons/otherRow.svg"
                ),
                contentDescription = "",
                contentScale = ContentScale.FillHeight
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 19.dp)
        ) {
            Text(
                text = otherText,
                color = (
                        if (isFocused.value) {
                            Color(0xFF626FF5)
                        } else {
                            Color(0xFF434343)
                        }
                        ),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 43.dp)
        ) {
            Surface(
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
                shape = RoundedCornerShape(12.dp),
            ) {
                // The comment field receives the next target and the requester that Tab on Other
                // focuses.
                OtherOptionField(
                    enabled,
                    otherValue,
                    otherPlaceHolder,
                    nextFieldFocused,
                    onCommentChange,
                    isFocused,
                    otherFocusRequester
                )
            }
        }
    }
}

@Composable
private fun OtherOptionField(
    editable : Boolean,
    otherValue: String,
    otherPlaceHolder : String,
    nextFocusRequester: FocusRequester?,
    onCommentChange: (String) -> Unit,
    isFocusedState: MutableState<Boolean>,
    focusRequesterState: MutableState<FocusRequester>,
){

    ManualFormCustomTextField(
        value = otherValue,
        label = otherPlaceHolder,
        disabled =!editable,
        onNext = {
            try {
                // Next requests focus only when a target exists; failures are logged.
                nextFocusRequester?.requestFocus()
            } catch (e: Exception) {
                logger.i(e)
            }
        },
        onFocusChanged =  { isFocusedState.value = it.isFocused},
        onValueChange =  { value ->
            onCommentChange(value)
        },
    )
}

@Composable
private fun ModelYearField(
    modelValue: String,
    enable: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest,
) {
    // The label names the model year, but the entered text is stored as deviceModel.
    ManualFormCustomTextField(
        value = modelValue,
        // Capitalized label with a required-field marker.
        label = stringResource(MR.strings.checkins_device_manual_model_year)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        disabled = !enable,
        onValueChange = { year ->
            model?.onTestChange(manualTest.copy(deviceModel = year))
        },
    )
}

@Composable
private fun SerialNumberField(
    idValue: String,
    enable: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest,
) {
    // Required serial field; edits write deviceId.
    ManualFormCustomTextField(
        value = idValue,
        label = stringResource(MR.strings.checkins_device_serial_number)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        disabled = !enable,
        onValueChange = { id ->
            model?.onTestChange(manualTest.copy(deviceId = id))
        },
    )
}

@Composable
fun serialNumberImeiFormComposable(
    imeiValue: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Single IMEI field with a phone keyboard; edits write deviceImei. This overload takes no
    // serial value, unlike the five-parameter version above.
    ManualFormCustomTextField(
        value = imeiValue,
        label = stringResource(MR.strings.base_alert_imei)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        disabled = !enabled,
        maxLength = 16,  // Enforce IMEI max length of 16
        keyboardType = KeyboardType.Phone,
        onValueChange = { model?.onTestChange(manualTest.copy(deviceImei = it)) }
    )
}

// Content helpers for the serial number, model and year, and free-text form fields, and the
// change callbacks for the liquids and previous repair questions.
@Composable
private fun serialNumberFormContent(
    serialValue: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest
) {
    // Serial field limited to 15 characters; edits write deviceId.
    ManualFormCustomTextField(
        value = serialValue,
        placeholder = stringResource(MR.strings.diagnostic_testing_info_serial_num)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        readOnly = !enabled,
        maxLength = 15,
        onValueChange = {
            model?.onTestChange(
                manualTest.copy(
                    deviceId = it
                )
            )
        }
    )
}
@Composable
private fun modelFormContent(
    value: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest
) {
    // Model and year field, read-only when disabled; edits write deviceModel.
    ManualFormCustomTextField(
        value = value,
        placeholder = stringResource(MR.strings.checkins_device_manual_model_and_year)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        onValueChange = {
            model?.onTestChange(
                manualTest.copy(
                    deviceModel = it
                )
            )
        },
        readOnly = !enabled,
    )
}
@Composable
private fun textFieldFormContent(
    enabled: Boolean,
    value: String,
    placeholderText: String,
    setFocus: Boolean,
    maxLength: Int,
    onValueChange: (String) -> Unit
) {
    // Read-only when disabled; each edit is forwarded to the caller.
    ManualFormCustomTextField(
        value = value,
        placeholder = placeholderText,
        readOnly = !enabled,
        maxLength = maxLength,
        onValueChange = { onValueChange(it) },
    )
}
private fun onWasDeviceInContactWithLiquidsChanged(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest,
    it: String
) {
    // Writes the liquids answer.
    model?.onTestChange(
        manualTest.copy(
            wasDeviceInContactWithLiquids = it
        )
    )
}
private fun onWasDevicePreviouslyRepairedChanged(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest,
    it: String
) {
    // Writes the repair answer.
    model?.onTestChange(
        manualTest.copy(
            wasDevicePreviouslyRepaired = it
        )
    )
}
