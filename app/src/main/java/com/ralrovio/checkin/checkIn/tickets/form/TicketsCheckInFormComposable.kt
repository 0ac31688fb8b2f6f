/*
 * Builds the ticket check-in form screen in Compose: a header with the ticket ID, its copy button,
 * an optional QR image and the user menu, a two-step indicator, the scrolling form, and a footer
 * with Back, an optional Skip and Continue. The form is a list of CardWithScrollbarItem entries,
 * one group per section, which CardUIWithScrollbar renders in list order. Data moves one way: each
 * section receives the current CheckInForm and reports an edit by passing a modified copy to
 * onFormChange, which on this screen reaches the model's onFormChange, and the collected state
 * flow recomposes the screen when the model publishes a new form. Options pair a fixed English id,
 * which is what gets stored and compared, with a localized text that is only displayed, so stored
 * answers do not depend on the language. Focus, hover and open/closed flags live in remembered
 * MutableState inside each composable, and one FocusRequester is shared so the first question can
 * hand keyboard focus to the password section.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.Image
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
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
import com.ralrovio.checkin.base.VoyagerComponent
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.user.uiControls.UserMenu
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import com.adcentral.client.model.checkin.CheckInForm
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.model.CardWithScrollbarItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.model.StringItem
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusState
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import com.adcentral.client.model.device.DeviceTypes.COMPUTER
import com.adcentral.client.model.device.DeviceTypes.GAME_CONSOLE
import com.adcentral.client.model.device.DeviceTypes.LAPTOP
import com.adcentral.client.model.device.DeviceTypes.OTHER
import com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
import com.adcentral.client.model.device.DeviceTypes.SMARTWATCH
import com.adcentral.client.model.device.DeviceTypes.TABLET
import androidx.compose.material.Divider
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import com.adcentral.client.model.device.DevicePasswordTypes
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.layout.ContentScale
import com.ralrovio.checkin.base.compose.svgResource

/**
 * Logger named after the manual test form; in this code it records only exceptions caught while
 * moving or requesting focus, always at info level.
 */
private val logger = Logger("CheckManualTestForm")
/**
 * Text passed as the answer when the device can be tested; it has to equal the "Yes" literal that
 * canYouTestDeviceAnswerSelected compares against, or a Yes answer would be saved with
 * canYouTestTheDevice = false.
 */
private const val YES = "Yes"
private const val NO = "No"
/**
 * Badge texts for the two steps in the header; TAB_ONE is drawn on the badge with the highlight
 * colour and TAB_TWO on the other badge.
 */
const val TAB_ONE = "1"
const val TAB_TWO = "2"
/**
 * Full screen for the check-in form, written as an extension so it can read the model's state and
 * call its onSkip, onFinishForm and onFormChange. The outer column splits its height by weight 1.5
 * : 9 : 1, so the header gets 1.5 / 11.5 ≈ 13 %, the form about 78 % and the footer about 9 %.
 * onBack is wired only to the Back button in the footer.
 */
@Composable
fun TicketsCheckInFormScreenModel.TicketsCheckInManualTestFormComposable(
    onBack: () -> Unit
) {
    // Collected here for the header, the step titles and the footer buttons; every value the model
    // emits recomposes this screen, including the enabled flags of Skip and Continue.
    val state by this.state.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // Header band; SpaceBetween pins the title block to the left edge and the ticket, QR and
        // menu block to the right edge, with whatever width remains left between them.
        Row(
            modifier = Modifier
                .weight(1.5f)
                .fillMaxWidth()
                .padding(start = 40.dp, top = 45.dp, end = 36.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ){
            Column {
                // Both header texts are limited to one line with an ellipsis, so a long
                // translation is cut off rather than making the header taller than its weighted
                // band.
                Text(
                    text = stringResource(MR.strings.test_your_device),
                    fontFamily = Roboto.bold,
                    fontSize = 32.sp,
                    color = Color(0xFF434343),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A 5 dp gap between the 32 sp title and the 20 sp subtitle.
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = stringResource(MR.strings.complete_form_with_device_details_continue_checkin),
                    fontFamily = Roboto.light,
                    fontSize = 20.sp,
                    lineHeight = 25.sp,
                    color = Color(0xFF777777),
                    fontWeight = FontWeight(400),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Right-hand group, laid out left to right: ticket label and ID with its copy button,
            // the QR image when one exists, a divider, then the user menu.
            Row(verticalAlignment = Alignment.CenterVertically) {
                val clipboardManager = LocalClipboardManager.current
                // hover state of the copy icon
                var copyFocused by remember { mutableStateOf(false) }
                // A fixed 50 dp height with centred content keeps the two-line ticket block level
                // with the 50 dp QR image beside it.
                Column(
                    modifier = Modifier.height(50.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    // The 6 dp top padding nudges the "Ticket ID" label down towards the ID line
                    // below it.
                    Row(modifier = Modifier.padding(top = 6.dp)) {
                        Text(
                            text = "Ticket ID",
                            fontFamily = Roboto.regular,
                            fontSize = 15.sp,
                            lineHeight = 15.sp,
                            color = Color(0xFF434343),
                            fontWeight = FontWeight.W500,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Copy button and ID share one vertically centred row so the 40 dp button
                    // lines up with the text.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(
                            modifier = Modifier
                                .onPointerEvent(PointerEventType.Enter) {
                                    copyFocused = true
                                }.onPointerEvent(PointerEventType.Exit) {
                                    copyFocused = false
                                }
                                .size(40.dp)
                        ) {
                            // Copies the raw uuid, not the displayed text, so the clipboard
                            // receives the identifier without the "#" prefix and in its original
                            // letter case.
                            IconButtonUI(
                                action = {
                                    clipboardManager.setText(AnnotatedString(state.ticket.uuid))
                                },
                                icon = "icons/copy-icon.svg",
                                hoverIcon = "icons/copy-icon-hover.svg",
                                enabled = true,
                                iconSize = 16.dp,
                                iconWidth = 16.dp,
                                description = stringResource(MR.strings.checkins_detail_copy_clipboard),
                                backgroundColor = Color(0xFFF9F9F9),
                            )
                        }
                        Column {
                            // Display form only: a uuid "a1b2" is shown as "#A1B2", in one line
                            // with an ellipsis if it is too long.
                            Text(
                                text = "#" + state.ticket.uuid.uppercase(),
                                fontFamily = Roboto.regular,
                                fontSize = 17.sp,
                                lineHeight = 20.sp,
                                color = Color(0xFF434343),
                                fontWeight = FontWeight.W500,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // When qrCode is null no image is drawn, but this spacer and the following one
                // stay, leaving 10 + 18 = 28 dp between the ticket block and the divider.
                Spacer(modifier = Modifier.width(10.dp))
                // QR Code
                state.qrCode?.let { qrCode ->
                    Image(
                        qrCode,
                        contentDescription = null,
                        modifier = Modifier.size(50.dp)
                    )
                }
                Spacer(modifier = Modifier.width(18.dp))

                // 30 dp vertical divider with 18 dp of space on each side, separating the ticket
                // information from the user menu.
                VerticalDividerUI(height = 30.dp)
                Spacer(modifier = Modifier.width(18.dp))

                // currentOrThrow fails when no value has been provided, so this screen must be
                // composed inside providers for settings navigation, user, store, organization,
                // log-out, store count, app version and bug reporting.
                val goToSettings: VoyagerComponent.GoToSettings =
                    LocalGoToSettings.currentOrThrow
                // The four settings callbacks are taken from the one GoToSettings object and
                // handed to the menu unchanged.
                val onPushChangeStore: () -> Unit = goToSettings.pushChangeStore
                val onPushGoToAccountSettings: () -> Unit = goToSettings.pushAccountSettings
                val onPushGoToStatusSettings: () -> Unit = goToSettings.pushStatusSettings
                val onPushGoToPrintingSettings: () -> Unit = goToSettings.pushPrintingSettings
                val user: User = LocalUser.currentOrThrow
                val store: Store = LocalStore.currentOrThrow
                val organization: Organization = LocalOrganization.currentOrThrow
                val logOut: () -> Unit = LocalLogOut.currentOrThrow
                // Read with current rather than currentOrThrow, so it falls back to whatever
                // default the local declares when nothing is provided.
                val enableTerminalSettings: Boolean = LocalEnableTerminalSettings.current
                // The menu receives null instead of a callback while terminal settings are
                // disabled.
                val onPushGoToTerminalSettings: (() -> Unit)? =
                    if (enableTerminalSettings) goToSettings.pushTerminalSettings
                    else null
                val totalStoresAmount: Int = LocalTotalStores.currentOrThrow
                val appVersion: String = LocalAppVersion.currentOrThrow
                val reportBug: (message: String) -> Unit =
                    LocalReportBug.currentOrThrow
                // Also read with current, so the status automation entry follows the local's
                // default when no value is provided.
                val isCheckinAutomationsEnabled: Boolean =
                    LocalShowStatusAutomation.current
                // Width and height are passed as Dp.Unspecified, so the size of the menu is left
                // to UserMenu.
                UserMenu(
                    user = user,
                    store = store,
                    organization = organization,
                    totalStores = totalStoresAmount,
                    appVersion = appVersion,
                    onLogOut = logOut,
                    onChangeStore = onPushChangeStore,
                    onAccountInfo = onPushGoToAccountSettings,
                    onStatusAutomation = onPushGoToStatusSettings,
                    onPrintingSettings = onPushGoToPrintingSettings,
                    menuWidth = Dp.Unspecified,
                    menuHeight = Dp.Unspecified,
                    onTerminalSettings = onPushGoToTerminalSettings,
                    onReportBug = reportBug,
                    showStatusAutomation = isCheckinAutomationsEnabled,
                )
            }
        }
        // Form band holding the step indicator, a divider and the form; it takes weight 9 of the
        // 11.5 total and uses 12 dp of end padding against 40 dp at the start.
        Column(
            modifier = Modifier
                .weight(9f)
                .fillMaxWidth()
                .padding(start = 40.dp, end = 12.dp, top = 10.dp, bottom = 0.dp)
        ) {
            // header title
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ){
                // first tab
                Column {
                    // RoundedCornerShape(50) is a percentage, so each corner radius is half the
                    // badge's height and the number badge is fully rounded at its ends.
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = Color(0xFF626FF5),
                    ){
                        // 10 dp horizontal and 4 dp vertical padding set the badge's size around
                        // the single digit.
                        Text(
                            text = TAB_ONE,
                            color = Color.White,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        )
                    }
                }
                // Title of the first step, drawn in the same colour as its badge to mark it as the
                // current step.
                Column(modifier = Modifier.padding(start = 8.dp)) {
                    Text(
                        text = stringResource(MR.strings.checkin_form),
                        fontFamily = Roboto.regular,
                        fontSize = 16.sp,
                        color = Color(0xFF626FF5),
                        fontWeight = FontWeight.W500,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 24.sp,
                    )
                }
                // second tab
                Column(modifier = Modifier.padding(start = 15.dp)) {
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = Color(0xFF777777)
                    ){
                        Text(
                            text = TAB_TWO,
                            color = Color.White,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        )
                    }
                }
                // The second step's title follows the test type: IOS and ANDROID share the
                // automatic-test text, MANUAL gets the manual-test text. The when has no else, so
                // a new DeviceTestTypes value will not compile until it is handled here.
                Column(modifier = Modifier.padding(start = 8.dp)) {
                    Text(
                        text = when (state.testType) {
                            DeviceTestTypes.IOS,
                            DeviceTestTypes.ANDROID -> stringResource(MR.strings.automatic_test)
                            DeviceTestTypes.MANUAL -> stringResource(MR.strings.manual_test)
                        },
                        fontFamily = Roboto.regular,
                        fontSize = 16.sp,
                        color = Color(0xFF777777),
                        fontWeight = FontWeight.W500,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 24.sp,
                    )
                }
            }
            // The 25 dp bottom padding separates the step row from the form's first card, and the
            // 40 dp end padding stops the line short of the right edge.
            HorizontalDivider(
                paddingValues = PaddingValues(top = 10.dp, end = 40.dp, bottom = 25.dp),
                thickness = 1.dp
            )
            // Calls the model extension below, which reads the same state again and passes edits
            // back to the model.
            CheckInForm()
        }
        // Footer band with weight 1; SpaceAround spaces the divider and the button row evenly
        // within its height.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceAround
        ){
            HorizontalDivider(
                paddingValues = PaddingValues(start = 40.dp, end = 40.dp),
                thickness = 1.dp
            )
            // SpaceBetween puts Back at the left edge and the Skip/Continue group at the right
            // edge of the 40 dp inset row.
            Row(
                modifier = Modifier
                    .padding(start = 40.dp, end = 40.dp)
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back is always enabled and only calls onBack; it makes no change to the form.
                NoBorderButton(
                    text = stringResource(MR.strings.back).uppercase(),
                    onClick = onBack,
                    customColors = CustomColors(
                        background = Color.White,
                        textColorHover = Color(0xFF434343),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    ),
                )
                Column {
                    // Skip and Continue are grouped in one row so they stay together at the right
                    // end, opposite Back.
                    Row {
                        //skip button
                        if (
                            state.organization.checkinSkipInitialForm
                        ) {
                            // Skip exists only when the organization allows skipping the initial
                            // form, and it is enabled only when canYouTestTheDevice is exactly
                            // true; null (unanswered) and false both disable it. Continue beside
                            // it is enabled by state.allowSaveTest.
                            BorderButton(
                                text = stringResource(AR.strings.skip).uppercase(),
                                onClick = { onSkip() },
                                customColors = CustomColors(
                                    background = Color.Transparent,
                                    textColorHover = Color(0xFF434343)
                                ),
                                width = 160.dp,
                                height = 52.dp,
                                isFocused = false,
                                enabled = state.checkInForm.canYouTestTheDevice == true
                            )
                            // The spacer sits inside the if, so without Skip the Continue button
                            // has no leading gap.
                            Spacer(modifier = Modifier.width(10.dp))
                        }
                        //finish button
                        TableButton(
                            onClick = { onFinishForm() },
                            text = stringResource(MR.strings.trade_ins_continue),
                            width = 160.dp,
                            height = 52.dp,
                            fill = true,
                            enabled = state.allowSaveTest,
                        )
                    }
                }
            }
        }
    }
}

// Lays out the device banner and the check-in form.
@Composable
fun TicketsCheckInFormScreenModel.CheckInForm() {
    // Collects the state on its own, so this composable recomposes with the same flow
    // independently of the screen that places it.
    val currentState by state.collectAsState()
    Row {
        Column {
            // The banner gets no callback, only the device type and the test type from the current
            // state.
            DeviceBannerComposable(
                deviceType = currentState.checkInForm.deviceType,
                testType = currentState.testType
            )
        }

        // readOnly = false with a bound reference to the model's onFormChange: every edit made in
        // the form is handed straight to the model.
        CheckInFormComposable(
            checkInForm = currentState.checkInForm,
            testType = currentState.testType,
            readOnly = false,
            onFormChange = this@CheckInForm::onFormChange
        )
    }
}

/**
 * Builds the scrolling form from five section builders and renders it in a fixed-size card.
 * readOnly turns every section's enabled flag off; onFormChange may be null, in which case edits
 * are dropped because each section calls it with ?.invoke. The item list is rebuilt on every
 * recomposition, so it always reflects the checkInForm and testType passed in.
 */
@Composable
fun CheckInFormComposable(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    readOnly: Boolean,
    onFormChange: ((CheckInForm) -> Unit)?
) {
    // Held for the dispose step at the end, which clears focus when the form leaves the
    // composition.
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .padding(start = 52.dp)
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .padding(5.dp)
        ) {
            // Fixed English section title; unlike the other labels it does not go through a string
            // resource.
            Text(
                text = "Check-In form",
                color = Color(0xFF434343),
                fontSize = 20.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.bold,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // One FocusRequester, remembered so it survives recompositions, shared by the first
        // question, whose keyboard Next action targets it, and the password section that receives
        // the holder.
        val passwordFocus = remember { mutableStateOf(FocusRequester()) }
        // Sections are added in screen order: test question, password and location, main problem,
        // damage questions, accessories; changing the order of these calls changes the order on
        // screen.
        val items = mutableListOf<CardWithScrollbarItem>().apply {
            addAll(CanYouTestDeviceInput(
                checkInForm = checkInForm,
                testType = testType,
                enabled = !readOnly,
                nextFieldFocused = passwordFocus.value,
                onFormChange = { onFormChange?.invoke(it) }
            ))
            addAll(PasswordAndLocationInput(
                checkInForm = checkInForm,
                testType = testType,
                enabled = !readOnly,
                passwordFocus = passwordFocus,
                onFormChange = { onFormChange?.invoke(it) }
            ))
            // Main problem and the sections after it need no test type and no focus holder, only
            // the form, the enabled flag and the callback.
            addAll(MainProblemInput(
                checkInForm = checkInForm,
                enabled = !readOnly,
                onFormChange = { onFormChange?.invoke(it) },
            ))
            addAll(LiquidsAndRepairedAndCrackedInput(
                checkInForm = checkInForm,
                enabled = !readOnly,
                onFormChange = { onFormChange?.invoke(it) }
            ))
            addAll(AccessoriesLeftInput(
                checkInForm = checkInForm,
                enabled = !readOnly,
                onFormChange = { onFormChange?.invoke(it) }
            ))
        }
        // Added after the sections so this button is always the last entry in the scrolling list.
        items.addAll(listOf(
            CardWithScrollbarItem(
                content = {
                    ButtonFilled(onClick = {}, enabled = false, modifier = Modifier.fillMaxSize()) {
                        Text(text = "Finish check-in")
                    }
                }
            )
        ))
        // The Box and the card use the same fixed 1085 × 721 dp size, so the form's footprint does
        // not depend on how many items it holds.
        Box(modifier = Modifier.width(1085.dp).height(721.dp)) {
            // Zero elevation and zero corner radius make the card flat; the 54 dp end padding
            // keeps the items away from the card's right edge.
            CardUIWithScrollbar(
                width = 1085.dp,
                height = 721.dp,
                elevation = 0.dp,
                items = items,
                cornerRadius = 0.dp,
                padding = PaddingValues(start = 5.dp, top = 20.dp, end = 54.dp),
            ) { }
        }
    }
    // Keyed on Unit, so it is set up once; clearing focus on dispose means no field of this form
    // keeps focus after the form leaves the composition.
    DisposableEffect(Unit) {
        onDispose {
            focusManager.clearFocus()
        }
    }
}

/**
 * Returns the cards for the first question instead of drawing them, so CheckInFormComposable can
 * splice them into its list. The preset reasons depend on the test type and, for MANUAL tests, on
 * the device type; each StringItem pairs the fixed English id that is stored with the localized
 * text that is shown.
 */
@Composable
fun CanYouTestDeviceInput(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    onFormChange: ((CheckInForm) -> Unit)? = null
): List<CardWithScrollbarItem> {
    // Exhaustive when over the test type; IOS yields five presets (recovery mode, can't trust,
    // DFU, no power, other) and ANDROID three (no power, no accessories, other).
    val options = when (testType) {
        DeviceTestTypes.IOS -> {
            listOf(
                StringItem("In Recovery Mode", stringResource(MR.strings.checkins_device_manual_form_recovery_mode)),
                StringItem("Can’t Trust Device", stringResource(MR.strings.checkins_device_manual_form_cant_trust)),
                StringItem("DFU Mode", stringResource(MR.strings.checkins_device_manual_form_dfu_mode)),
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)),
            )
        }
        DeviceTestTypes.ANDROID -> {
            listOf(
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("No Accessories", stringResource(MR.strings.checkins_device_manual_not_accessories)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)),
            )
        }
        DeviceTestTypes.MANUAL -> {
            // For MANUAL the device type decides: SMARTPHONE, SMARTWATCH and TABLET get four
            // presets (digitizer, display, no power, other), the other four types get three (no
            // power, no accessories, other). There is no else branch, so a new device type must be
            // added here.
            when (checkInForm.deviceType) {
                DeviceTypes.SMARTPHONE,
                DeviceTypes.SMARTWATCH,
                DeviceTypes.TABLET,
                -> {
                    listOf(
                        StringItem("Digitizer Not Working", stringResource(MR.strings.checkins_device_manual_digitizer_not_working)),
                        StringItem("Display Not Working", stringResource(MR.strings.checkins_device_manual_display_not_working)),
                        StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                        StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)),
                    )
                }
                DeviceTypes.COMPUTER,
                DeviceTypes.GAME_CONSOLE,
                DeviceTypes.LAPTOP,
                DeviceTypes.OTHER,
                -> {
                    listOf(
                        StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                        StringItem("No Accessories", stringResource(MR.strings.checkins_device_manual_not_accessories)),
                        StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)),
                    )
                }
            }
        }
    }
    // Shared by the three cards: the answer handler writes it, the text field's visibility
    // callback writes it, and the presets card reads it to decide whether its buttons appear.
    val isFocused = remember { mutableStateOf(false) }
    // Order is the on-screen order: the Yes/No answer, preset answers, then the text field, then a
    // trailing spacer.
    return listOf(
        CardWithScrollbarItem {
            // The Yes/No answer (canYouTestTheDevice) decides between the phone connection and the
            // manual form; "Yes" also fills the answer text.
            canYouTestDeviceInputContent(checkInForm, enabled, options, { form ->
                val yes = form.canYouTestTheDevice == true
                // For Yes the helper stores canYouTestTheDevice = true and the text "Yes";
                // otherwise it stores false and an empty text, which wipes any earlier typed or
                // picked reason. The helper also sets the flag to true, which the next line then
                // overrides.
                canYouTestDeviceAnswerSelected(onFormChange, form, isFocused, if (yes) YES else "")
                // The preset reasons are offered after "No" only.
                isFocused.value = !yes
            }, isFocused)
        },
        CardWithScrollbarItem {
            // Option buttons are only offered while the text field has focus
            PressOptionsTextField(
                modifier = Modifier.fillMaxWidth(),
                values = if (isFocused.value) options else listOf(),
                enabled = enabled,
                onValueChange = { input ->
                    onFormChange?.invoke(
                        checkInForm.copy(
                            canYouTestDevice = input.id,
                        )
                    )
                },
            )
        },
        CardWithScrollbarItem {
            // Free-text reason, stored in canYouTestDevice, the same field the preset buttons fill
            // with their id, so a picked preset's id shows up here and can be edited as text. Its
            // visibility callback drives the presets flag, and the keyboard Next action jumps to
            // the shared password requester.
            AutoCompleteTextField(
                modifier = Modifier.fillMaxWidth(),
                labelText = stringResource(MR.strings.checkins_device_manual_form_can_you_test_device),
                text = checkInForm.canYouTestDevice,
                enabled = enabled,
                singleLine = true,
                onTextChange = { newValue ->
                    onFormChange?.invoke(
                        checkInForm.copy(
                            canYouTestDevice = newValue,
                        )
                    )
                },
                imeAction = ImeAction.Next,
                keyboardActions = KeyboardActions {
                    // requestFocus expects the requester to be attached to a composed field, so
                    // the Next action only lands in a password field that has attached the shared
                    // requester.
                    nextFieldFocused.requestFocus()
                },
                keyboardType = KeyboardType.Text,
                capitalization = KeyboardCapitalization.Words,
                onVisibilityChanged = {
                    isFocused.value = it
                },
            )
        },
        CardWithScrollbarItem {
            // A trailing 56 dp gap separates the first question from the password section.
            Spacer(modifier = Modifier.height(56.dp))
        },
    )
}

/**
 * Returns the password and location cards, each followed by an 8 dp spacer card. IOS gets a
 * password card; ANDROID gets the password type card and then the colour and location card; MANUAL
 * gets a password card, plus a location card only for SMARTPHONE. Every card receives the same
 * passwordFocus holder, so the requester stays the one the first question targets.
 */
@Composable
fun PasswordAndLocationInput(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)? = null
): List<CardWithScrollbarItem> {
    return when (testType) {
        DeviceTestTypes.IOS -> {
            listOf(
                CardWithScrollbarItem {
                    PasswordInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                },
                CardWithScrollbarItem {
                    Spacer(modifier = Modifier.height(8.dp))
                },
            )
        }
        // ANDROID produces two content cards and four entries in total once the spacers are
        // counted.
        DeviceTestTypes.ANDROID -> {
            listOf(
                CardWithScrollbarItem {
                    // The password type (code or pattern) with the password, both needed of an
                    // Android phone.
                    passwordTypeInputContent(checkInForm, testType, enabled, passwordFocus, onFormChange)
                },
                CardWithScrollbarItem {
                    Spacer(modifier = Modifier.height(8.dp))
                },
                CardWithScrollbarItem {
                    // The phone's colour (also needed) with the location field.
                    passwordAndLocationInputContent2(checkInForm, testType, enabled, passwordFocus, onFormChange)
                },
                CardWithScrollbarItem {
                    Spacer(modifier = Modifier.height(8.dp))
                },
            )
        }
        DeviceTestTypes.MANUAL -> {
            // Only a manual SMARTPHONE gets its own location card; every other manual device type
            // gets the password card alone.
            if (checkInForm.deviceType == DeviceTypes.SMARTPHONE) {
                listOf(
                    CardWithScrollbarItem {
                        PasswordInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                    },
                    CardWithScrollbarItem {
                        Spacer(modifier = Modifier.height(8.dp))
                    },
                    CardWithScrollbarItem {
                        LocationInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                    },
                    CardWithScrollbarItem {
                        Spacer(modifier = Modifier.height(8.dp))
                    },
                )
            } else {
                listOf(
                    CardWithScrollbarItem {
                        PasswordInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                    },
                    CardWithScrollbarItem {
                        Spacer(modifier = Modifier.height(8.dp))
                    },
                )
            }
        }
    }
}

/**
 * One card for the main problem text field followed by an 8 dp spacer; the field reads and writes
 * the form through checkInForm and onFormChange.
 */
@Composable
fun MainProblemInput(
    checkInForm: CheckInForm,
    enabled: Boolean,
    onFormChange: ((CheckInForm) -> Unit)? = null
): List<CardWithScrollbarItem> {
    return listOf(
        CardWithScrollbarItem {
            MainProblemTextField(
                checkInForm = checkInForm,
                enabled = enabled,
                onFormChange = onFormChange,
            )
        },
        CardWithScrollbarItem {
            Spacer(modifier = Modifier.height(8.dp))
        },
    )
}

/**
 * Returns the damage questions: one card of yes/no groups, a spacer, the liquids and repairs row
 * and another spacer. Water damage is asked for every type, a cracked display for phones, tablets
 * and watches, and a cracked back glass only for phones and tablets. E.g. SMARTWATCH shows two
 * groups with watch-specific titles, LAPTOP only the water damage group.
 */
@Composable
fun LiquidsAndRepairedAndCrackedInput(
    checkInForm: CheckInForm,
    enabled: Boolean,
    onFormChange: ((CheckInForm) -> Unit)? = null
): List<CardWithScrollbarItem> {
    // Only phones and tablets have a back glass to ask about
    val showBackGlassCracked = when (checkInForm.deviceType) {
        DeviceTypes.SMARTPHONE,
        DeviceTypes.TABLET,
        -> true
        DeviceTypes.SMARTWATCH,
        DeviceTypes.COMPUTER,
        DeviceTypes.GAME_CONSOLE,
        DeviceTypes.LAPTOP,
        DeviceTypes.OTHER,
        -> false
    }
    return listOf(
        CardWithScrollbarItem {
            // deviceType is read once so every condition in this card tests the same value.
            val deviceType = checkInForm.deviceType
            Column {
                // selected is the nullable Boolean from the form and the answer is written
                // straight back with copy; yesOrNoItems supplies both options to every group here.
                RadioButtonGroup(
                    title = if (deviceType == DeviceTypes.SMARTWATCH) {
                        stringResource(MR.strings.checkins_device_manual_form_water_damage_watch)
                    } else {
                        stringResource(MR.strings.checkins_device_manual_form_water_damage)
                    },
                    selected = checkInForm.isWaterDamaged,
                    options = yesOrNoItems,
                    enabled = enabled,
                    onSelected = {
                        onFormChange?.invoke(checkInForm.copy(isWaterDamaged = it))
                    },
                )
                // Same device set as showBackGlassCracked plus SMARTWATCH, which gets the display
                // question with its own title but no back glass question.
                if (deviceType == DeviceTypes.SMARTPHONE || deviceType == DeviceTypes.TABLET || deviceType == DeviceTypes.SMARTWATCH) {
                    Spacer(modifier = Modifier.height(8.dp))
                    RadioButtonGroup(
                        title = if (deviceType == DeviceTypes.SMARTWATCH) {
                            stringResource(MR.strings.checkins_device_manual_form_cracked_watch)
                        } else {
                            stringResource(MR.strings.checkins_device_manual_form_cracked)
                        },
                        selected = checkInForm.isDisplayCracked,
                        options = yesOrNoItems,
                        enabled = enabled,
                        onSelected = {
                            onFormChange?.invoke(checkInForm.copy(isDisplayCracked = it))
                        },
                    )
                }
                // The 8 dp spacer is inside the if as well, so hidden groups leave no gap behind.
                if (showBackGlassCracked) {
                    Spacer(modifier = Modifier.height(8.dp))
                    RadioButtonGroup(
                        title = stringResource(MR.strings.checkins_device_manual_form_back_glass_cracked),
                        selected = checkInForm.isBackGlassCracked,
                        options = yesOrNoItems,
                        enabled = enabled,
                        onSelected = {
                            onFormChange?.invoke(checkInForm.copy(isBackGlassCracked = it))
                        },
                    )
                }
            }
        },
        CardWithScrollbarItem {
            Spacer(modifier = Modifier.height(8.dp))
        },
        CardWithScrollbarItem {
            // Contact with liquids and previous repairs, asked of every device type; the back glass
            // is asked above.
            liquidsAndRepairedAndCrackedInputContent(checkInForm, enabled, showBackGlassCracked = false, onFormChange)
        },
        CardWithScrollbarItem {
            Spacer(modifier = Modifier.height(8.dp))
        },
    )
}

/**
 * One card with the multiple-input field for accessories; a null accessoriesLeft is shown as an
 * empty string, and each update replaces the stored value with the string the field reports.
 */
@Composable
fun AccessoriesLeftInput(
    checkInForm: CheckInForm,
    enabled: Boolean,
    onFormChange: ((CheckInForm) -> Unit)? = null,
): List<CardWithScrollbarItem> {
    return listOf(
        CardWithScrollbarItem {
            // replaceFirstChar titlecases the first character only when it is lowercase, e.g.
            // "abc" becomes "Abc" and "Abc" stays as it is; most labels in this file go through
            // the same expression.
            CheckInFormMultipleInputField(
                label = stringResource(MR.strings.checkins_device_manual_form_accessories_left)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                value = checkInForm.accessoriesLeft ?: "",
                enabled = enabled,
                updateAccessories = {
                    onFormChange?.invoke(
                        checkInForm.copy(
                            accessoriesLeft = it,
                        )
                    )
                }
            )
        }
    )
}

/**
 * Yes/No question with a list of reasons. The Yes choice comes from yesOptions and No is passed as
 * the none option; buttonMode and optionsButtonMode are forwarded so callers can show the reasons
 * as buttons. The selection callback writes canYouTestTheDevice from whether the picked id equals
 * "Yes".
 */
@Composable
fun CanYouTestDeviceComposable(
    checkInForm: CheckInForm,
    enabled: Boolean,
    buttonMode: Boolean = false,
    optionsButtonMode: List<StringItem> = emptyList(),
    onFormChange: ((CheckInForm) -> Unit)? = null
) {
    // A single-entry list holding the Yes choice; its id "Yes" is exactly what the selection
    // callback tests.
    val yesOptions =
        mutableListOf(
            StringItem(
                "Yes", stringResource(MR.strings.checkins_device_manual_form_yes)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
            )
        )
    // Starts true and is passed inverted, so the selector first receives false; the first
    // onFocusChange sets it to false, and from then on the selector receives true.
    var requestFocus by remember { mutableStateOf(true) }

    // Selecting "Yes" clears any stored reason; any other key keeps the existing reason. Compare
    // against the fixed keys, not the localized text. Without a reason the stored Yes/No answer is
    // the one marked, as the read-only form has no click of its own to show.
    CheckInFormButtonSelector(
        title = checkInForm.reasonYouCannotTestTheDevice ?: checkInForm.canYouTestTheDevice?.let { if (it) "Yes" else "No" } ?: "",
        label = stringResource(MR.strings.checkins_device_manual_form_can_test)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        labelMultipleOptions = stringResource(MR.strings.checkins_device_manual_form_why)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        noneOption = StringItem(
            "No", stringResource(MR.strings.checkins_device_manual_form_no)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
        yesOptions = yesOptions,
        enabled = enabled,
        requestFocus = !requestFocus,
        onFocusChange = { requestFocus = false },
        expandedCard = true,
        buttonMode = buttonMode,
        onCurrentSelectionChange = { item ->
            onFormChange?.invoke(
                checkInForm.copy(
                    canYouTestTheDevice = item == "Yes",
                    reasonYouCannotTestTheDevice = if (item == "Yes") null else checkInForm.reasonYouCannotTestTheDevice
                )
            )
        },
        buttonOptions = optionsButtonMode,
    )
}

/**
 * Optional details text area shown below the reasons. The placeholder comes from one of three
 * strings: one for SMARTPHONE, SMARTWATCH and TABLET, one for COMPUTER, GAME_CONSOLE and LAPTOP,
 * and one for OTHER. Edits go to moreDetailsIssue, and the area's move-to-next action hands focus
 * to nextFieldFocused.
 */
@Composable
fun DeviceMoreDetailsComposable(
    checkInForm: CheckInForm,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    setFocus: Boolean = false,
    onFocusChanged: ((FocusState) -> Unit)? = null,
    onFormChange: ((CheckInForm) -> Unit)? = null,
) {
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    // Exhaustive over device types with no else, so a new type has to be given a placeholder here.
    val placeHolder = when (checkInForm.deviceType) {
        DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.TABLET ->
            stringResource(MR.strings.checkins_device_manual_more_details_touch)

        DeviceTypes.COMPUTER, DeviceTypes.GAME_CONSOLE, DeviceTypes.LAPTOP ->
            stringResource(MR.strings.checkins_device_manual_any_other_reason)

        DeviceTypes.OTHER ->
            stringResource(MR.strings.checkins_device_manual_more_details_screen)
    }

    // The details field is only shown once a reason other than "Yes" has been given
    if (checkInForm.reasonYouCannotTestTheDevice != "Yes" &&
        !checkInForm.reasonYouCannotTestTheDevice.isNullOrEmpty() &&
        checkInForm.canYouTestTheDevice != null
    ) {
        // Besides a non-empty reason other than "Yes", canYouTestTheDevice must be answered: a
        // reason "No Power" with canYouTestTheDevice null still ends in the empty row below.
        Row(
            modifier = Modifier.padding(top = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An empty 210 dp column indents the text area so it starts to the right of the label
            // column.
            Column(modifier = Modifier.width(210.dp)) {
            }
            Column(modifier = Modifier.width(725.dp)) {
                // onValueChange is remembered with checkInForm as a key: each new form gives a new
                // lambda, so the copy it makes always starts from the latest form and does not
                // overwrite newer edits with an older form.
                ManualFormCustomTextArea(
                    checkInForm.moreDetailsIssue,
                    placeHolder,
                    setFocus,
                    !enabled,
                    moveToNextField = remember(focusManager, coroutineScope, nextFieldFocused) {
                        {
                            // Moves focus along the default order first, then 50 ms later requests
                            // nextFieldFocused, so the explicit target ends up focused even when
                            // default traversal picked another element. The callback is remembered
                            // on focusManager, coroutineScope and nextFieldFocused, so the area
                            // receives a stable lambda.
                            try {
                                focusManager.moveFocus(FocusDirection.Next)
                                coroutineScope.launch {
                                    delay(50)
                                    nextFieldFocused.requestFocus()
                                }
                            } catch (e: Exception) {
                                // Exceptions thrown in the try block are logged at info level and
                                // otherwise ignored.
                                logger.i(e = e)
                            }
                        }
                    },
                    onFocusChanged = onFocusChanged,
                    onValueChange = remember(onFormChange, checkInForm) {
                        { moreDetailsIssue: String ->
                            onFormChange?.invoke(checkInForm.copy(moreDetailsIssue = moreDetailsIssue))
                        }
                    }
                )
            }
        }
    } else {
        // An empty Row takes the area's place when the conditions fail.
        Row {
        }
    }
}

// Lays out the password (or color) and location fields, with the layout chosen by the device test type.
@Composable
fun PasswordAndLocationComposable(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)? = null
) {
    // Focus flags for the password and location fields; they only switch their labels to the
    // highlight colour 0xFF626FF5 while the matching field has focus.
    val passwordIsFocused = remember { mutableStateOf(false) }
    val locationIsFocused = remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ANDROID shows the colour picker in the first slot, MANUAL shows the password unless the
        // device is a SMARTPHONE, and IOS always shows the password.
        when (testType) {
            DeviceTestTypes.ANDROID -> {
                Column(
                    modifier = Modifier.width(500.dp)
                ) {
                    // ANDROID puts the device colour in the slot where the other types show the
                    // password, with presets Black, White and Silver; a null colour is passed as
                    // an empty string and the chosen colour is written to checkInForm.color.
                    CheckInFormButtonSelector(
                        selectedValue = checkInForm.color ?: "",
                        buttonLabel = stringResource(MR.strings.checkins_device_manual_device_color) + "*",
                        dialogTitle = stringResource(MR.strings.could_not_find_color),
                        otherDialogLabel = stringResource(MR.strings.checkins_device_manual_other_color),
                        options = listOf(
                            StringItem(
                                "Black", stringResource(MR.strings.checkins_device_manual_color_black)
                            ),
                            StringItem(
                                "White", stringResource(MR.strings.checkins_device_manual_color_white)
                            ),
                            StringItem(
                                "Silver", stringResource(MR.strings.checkins_device_manual_color_silver)
                            )
                        ),
                        hasMinimumWidth = true,
                        enabled = enabled,
                        onFormChange = { color ->
                            onFormChange?.invoke(checkInForm.copy(color = color))
                        }
                    )
                }
            }
            DeviceTestTypes.MANUAL -> {
                when (checkInForm.deviceType) {
                    // A manual SMARTPHONE leaves the first slot empty.
                    DeviceTypes.SMARTPHONE -> {
                    }
                    else -> {
                        Column(
                            modifier = Modifier.width(180.dp)
                        ) {
                            // The trailing "*" is appended to the localized label, not part of the
                            // resource.
                            Text(
                                text = stringResource(MR.strings.checkins_device_manual_device_password) + "*",
                                color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                                fontWeight = FontWeight.Normal,
                                fontFamily = Roboto.regular,
                                fontSize = 15.sp,
                                overflow = TextOverflow.Ellipsis,
                                lineHeight = 18.sp
                            )
                        }
                        // 262 dp minus the 31 dp start padding leaves 231 dp for the field, the
                        // same width the location field gets further on.
                        Column(
                            modifier = Modifier.width(262.dp).padding(start = 31.dp)
                        ) {
                            // A 12 dp rounded surface with the same colour for background and
                            // content, matching the one around the location field.
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                color = Color(0xFFF4F5F6),
                                contentColor = Color(0xFFF4F5F6),
                                elevation = 0.dp
                            ) {
                                // The field receives the shared passwordFocus holder and the local
                                // focus flag that colours its label.
                                ManualPasswordField(
                                    checkInForm,
                                    enabled,
                                    passwordFocus,
                                    onFormChange,
                                    passwordIsFocused
                                )
                            }
                        }
                    }
                }
            }
            DeviceTestTypes.IOS -> {
                // IOS uses the same 180 dp label column and 262 dp field column as the manual
                // branch.
                Column(
                    modifier = Modifier.width(180.dp)
                ) {
                    Text(
                        text = stringResource(MR.strings.checkins_device_manual_device_password) + "*",
                        color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.regular,
                        fontSize = 15.sp,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 18.sp
                    )
                }
                Column(
                    modifier = Modifier.width(262.dp).padding(start = 31.dp)
                ) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF4F5F6),
                        contentColor = Color(0xFFF4F5F6),
                        elevation = 0.dp
                    ) {
                        // IOS builds its password field with IosPasswordField instead of
                        // ManualPasswordField but passes the same arguments.
                        IosPasswordField(
                            checkInForm,
                            enabled,
                            passwordFocus,
                            onFormChange,
                            passwordIsFocused
                        )
                    }
                }
            }
        }
        // The divider is drawn only when the first slot has content, i.e. in every case except a
        // manual SMARTPHONE.
        if (!((testType == DeviceTestTypes.MANUAL && checkInForm.deviceType == DeviceTypes.SMARTPHONE))) {
            Column(
                modifier = Modifier.padding(
                    end = 40.5.dp,
                    start = 59.dp
                )
            ) {
                VerticalDividerUI(70.dp)
            }
        }
        // The location label column is 164 dp for a manual SMARTPHONE, whose row starts with this
        // label, and 114 dp otherwise.
        Column(
            modifier = Modifier.width(
                if (testType == DeviceTestTypes.MANUAL && checkInForm.deviceType == DeviceTypes.SMARTPHONE) {
                    164.dp
                } else {
                    114.dp
                }
            )
        ) {
            // Titlecases the first character if it is lowercase; written with run and when, it
            // gives the same result as the expression used on the other labels.
            val assetLocationString =
                stringResource(MR.strings.checkins_device_manual_asset_location).run {
                    replaceFirstChar {
                        when (it.isLowerCase()) {
                            true -> it.titlecase()
                            else -> it.toString()
                        }
                    }
                }
            Text(
                text = assetLocationString,
                color = if (locationIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                fontSize = 15.sp,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 18.sp
            )
        }
        // A 280.5 dp column with 49.5 dp start padding leaves 231 dp for the location field's
        // surface.
        Column(
            modifier = Modifier.width(280.5.dp).padding(top = 0.dp, end = 0.dp, start = 49.5.dp)
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
                elevation = 0.dp
            ) {
                // LocationField receives the form, the enabled flag, the callback and its focus
                // flag; its edits arrive through onFormChange like every other field.
                LocationField(
                    checkInForm, enabled, onFormChange, locationIsFocused
                )
            }
        }
    }
}

// Lays out the nine-point pattern grid and handles the hover, selection and drawing
// of its points and connecting path.
@Composable
fun PatternCodeComposable(devicePassword: String, inputMode: Boolean, onChange: (String) -> Unit) {
    // Selected points rebuilt from devicePassword during composition; held in a snapshot list so
    // the circles' colours recompose when it changes.
    val points = remember { mutableStateListOf<Int>() }
    // Points currently under the mouse pointer, filled by the Enter and Exit events of each
    // circle.
    val hovers = remember { mutableStateListOf<Int>() }
    // A new Path on each composition; drawPatternPath resets it at the start of every draw.
    val path = Path()
    val hoverColor = Color(0xFFEBEDFF)
    val selectedColor = Color(0xFF818CF7)
    val noHoverColor = Color(0xFFEFEFEF)
    val textHoverColor = Color(0xFF626FF5)
    val textSelectedColor = Color(0xFFFFFFFF)
    val textNoHoverColor = Color(0xFF434343)
    val pathColor = Color(0xFF818CF7)

    // An empty password clears every selected point.
    if(devicePassword.isEmpty()) {
        points.clear()
    }
    else{
        // Parses the dash-separated password: "1-5-9" adds 1, 5 and 9; a piece that is not a
        // number, such as the empty piece in "1--5", is skipped, and a point already held is not
        // added twice.
        devicePassword.split("-").forEach { temp ->
            temp.toIntOrNull()?.let { point ->
                if (!points.contains(point))
                    points.add(point)
            }
        }
    }

    // Builds the line path for the current password and draws it with a 4 px stroke; the
    // coordinates are in canvas pixels inside the 120 dp canvas.
    fun drawPatternPath(canvas: DrawScope) {
        path.reset()
        // Declared outside the loop, so it carries over from one point of the password to the
        // next; it stays 0 until some branch finds a match.
        var lastPoint = 0
        // The points of the pattern, taken from the password itself
        val points = devicePassword.split("-").mapNotNull { it.toIntOrNull() }

        // With an empty password nothing is added, the path stays reset and the stroke draws
        // nothing.
        if(devicePassword.isNotEmpty()) {
            devicePassword.split("-").forEach { tempp ->
                tempp.toIntOrNull()?.let { temp ->
                    when (temp) {
                        // For each point of the password, a fixed list of other points is tried in
                        // order, and the first one present anywhere in the password picks the
                        // lineTo target and lastPoint; from 1 the order is 2, 3, 6, 9. Presence is
                        // checked against the whole pattern, not the point that follows, so
                        // "1-9-2" also takes the branch for 2.
                        1 -> {
                            val isNextPoint = points.contains(2)
                            if(isNextPoint){
                                path.lineTo(40f, 40f)
                                lastPoint = 1
                            }
                            else{
                                val isNextNextPoint = points.contains(3)
                                if(isNextNextPoint){
                                    path.lineTo(80f, 40f)
                                    lastPoint = 3
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(6)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 80f)
                                        lastPoint = 6
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(9)
                                        if(isNextNextNextNextPoint) {
                                            path.lineTo(80f, 80f)
                                            lastPoint = 9
                                        }
                                    }
                                }
                            }
                        }
                        // From 2 the candidates are tried in the order 3, 4, 5, 6, 7, 8, 9.
                        2 -> {
                            val isNextPoint = points.contains(3)
                            if(isNextPoint){
                                path.lineTo(80f, 40f)
                                lastPoint = 3
                            }
                            else{
                                val isNextNextPoint = points.contains(4)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 40f)
                                    lastPoint = 4
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(5)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 40f)
                                        lastPoint = 5
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(6)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(0f, 80f)
                                            lastPoint = 6
                                        }
                                        else {
                                            val isNextNextNextNextNextPoint = points.contains(7)
                                            if (isNextNextNextNextNextPoint) {
                                                path.lineTo(40f, 80f)
                                                lastPoint = 7
                                            } else {
                                                val isNextNextNextNextNextNextPoint =
                                                    points.contains(8)
                                                if (isNextNextNextNextNextNextPoint) {
                                                    path.lineTo(0f, 80f)
                                                    lastPoint = 8
                                                } else {
                                                    val isNextNextNextNextNextNextNextPoint =
                                                        points.contains(9)
                                                    if (isNextNextNextNextNextNextNextPoint) {
                                                        path.lineTo(80f, 80f)
                                                        lastPoint = 9
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // From 3 the candidates are tried in the order 6, 9, 2, 5, 8, 7, 4.
                        3 -> {
                            val isNextPoint = points.contains(6)
                            if(isNextPoint){
                                path.lineTo(0f, 80f)
                                lastPoint = 6
                            }
                            else{
                                val isNextNextPoint = points.contains(9)
                                if(isNextNextPoint){
                                    path.lineTo(80f, 80f)
                                    lastPoint = 9
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(2)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 40f)
                                        lastPoint = 2
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(5)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 40f)
                                            lastPoint = 5
                                        }
                                        else {
                                            val isNextNextNextNextNextPoint = points.contains(8)
                                            if (isNextNextNextNextNextPoint) {
                                                path.lineTo(0f, 80f)
                                                lastPoint = 8
                                            } else {
                                                val isNextNextNextNextNextNextPoint =
                                                    points.contains(7)
                                                if (isNextNextNextNextNextNextPoint) {
                                                    path.lineTo(40f, 80f)
                                                    lastPoint = 7
                                                } else {
                                                    val isNextNextNextNextNextNextNextPoint =
                                                        points.contains(4)
                                                    if (isNextNextNextNextNextNextNextPoint) {
                                                        path.lineTo(0f, 40f)
                                                        lastPoint = 4
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // From 4 the candidates are tried in the order 5, 6, 7, 8, 9, 2, 3.
                        4 -> {
                            val isNextPoint = points.contains(5)
                            if(isNextPoint){
                                path.lineTo(40f, 40f)
                                lastPoint = 5
                            }
                            else{
                                val isNextNextPoint = points.contains(6)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 80f)
                                    lastPoint = 6
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(7)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 80f)
                                        lastPoint = 7
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(8)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(0f, 80f)
                                            lastPoint = 8
                                        }
                                        else {
                                            val isNextNextNextNextNextPoint = points.contains(9)
                                            if (isNextNextNextNextNextPoint) {
                                                path.lineTo(80f, 80f)
                                                lastPoint = 9
                                            } else {
                                                val isNextNextNextNextNextNextPoint =
                                                    points.contains(2)
                                                if (isNextNextNextNextNextNextPoint) {
                                                    path.lineTo(40f, 40f)
                                                    lastPoint = 2
                                                } else {
                                                    val isNextNextNextNextNextNextNextPoint =
                                                        points.contains(3)
                                                    if (isNextNextNextNextNextNextNextPoint) {
                                                        path.lineTo(80f, 40f)
                                                        lastPoint = 3
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // From 5 the candidates are tried in the order 2, 8, 4, 6, 3, 9, 7.
                        5 -> {
                            val isNextPoint = points.contains(2)
                            if(isNextPoint){
                                path.lineTo(40f, 40f)
                                lastPoint = 2
                            }
                            else{
                                val isNextNextPoint = points.contains(8)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 80f)
                                    lastPoint = 8
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(4)
                                    if(isNextNextNextPoint){
                                        path.lineTo(0f, 40f)
                                        lastPoint = 4
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(6)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(0f, 80f)
                                            lastPoint = 6
                                        }
                                        else {
                                            val isNextNextNextNextNextPoint = points.contains(3)
                                            if (isNextNextNextNextNextPoint) {
                                                path.lineTo(80f, 40f)
                                                lastPoint = 3
                                            } else {
                                                val isNextNextNextNextNextNextPoint =
                                                    points.contains(9)
                                                if (isNextNextNextNextNextNextPoint) {
                                                    path.lineTo(80f, 80f)
                                                    lastPoint = 9
                                                } else {
                                                    val isNextNextNextNextNextNextNextPoint =
                                                        points.contains(7)
                                                    if (isNextNextNextNextNextNextNextPoint) {
                                                        path.lineTo(40f, 80f)
                                                        lastPoint = 7
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // From 6 the candidates are tried in the order 1, 4, 7, 2, 5, 8, 9, 3.
                        6 -> {
                            val isNextPoint = points.contains(1)
                            if(isNextPoint){
                                path.lineTo(40f, 40f)
                                lastPoint = 1
                            }
                            else{
                                val isNextNextPoint = points.contains(4)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 40f)
                                    lastPoint = 4
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(7)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 80f)
                                        lastPoint = 7
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(2)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 40f)
                                            lastPoint = 2
                                        }
                                        else{
                                            val isNextNextNextNextNextPoint = points.contains(5)
                                            if(isNextNextNextNextNextPoint){
                                                path.lineTo(40f, 40f)
                                                lastPoint = 5
                                            }
                                            else{
                                                val isNextNextNextNextNextNextPoint = points.contains(8)
                                                if(isNextNextNextNextNextNextPoint){
                                                    path.lineTo(0f, 80f)
                                                    lastPoint = 8
                                                }
                                                else{
                                                    val isNextNextNextNextNextNextNextPoint = points.contains(9)
                                                    if(isNextNextNextNextNextNextNextPoint){
                                                        path.lineTo(80f, 80f)
                                                        lastPoint = 9
                                                    }
                                                    else{
                                                        val isNextNextNextNextNextNextNextNextPoint = points.contains(3)
                                                        if(isNextNextNextNextNextNextNextNextPoint){
                                                            path.lineTo(80f, 40f)
                                                            lastPoint = 3
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // From 7 the candidates are tried in the order 8, 9, 4, 5, 2, 1, 6, 3.
                        7 -> {
                            val isNextPoint = points.contains(8)
                            if(isNextPoint){
                                path.lineTo(0f, 80f)
                                lastPoint = 8
                            }
                            else{
                                val isNextNextPoint = points.contains(9)
                                if(isNextNextPoint){
                                    path.lineTo(80f, 80f)
                                    lastPoint = 9
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(4)
                                    if(isNextNextNextPoint){
                                        path.lineTo(0f, 40f)
                                        lastPoint = 4
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(5)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 40f)
                                            lastPoint = 5
                                        }
                                        else{
                                            val isNextNextNextNextNextPoint = points.contains(2)
                                            if(isNextNextNextNextNextPoint){
                                                path.lineTo(40f, 40f)
                                                lastPoint = 2
                                            }
                                            else{
                                                val isNextNextNextNextNextNextPoint = points.contains(1)
                                                if(isNextNextNextNextNextNextPoint){
                                                    path.lineTo(40f, 40f)
                                                    lastPoint = 1
                                                }
                                                else{
                                                    val isNextNextNextNextNextNextNextPoint = points.contains(6)
                                                    if(isNextNextNextNextNextNextNextPoint){
                                                        path.lineTo(0f, 80f)
                                                        lastPoint = 6
                                                    }
                                                    else{
                                                        val isNextNextNextNextNextNextNextNextPoint = points.contains(3)
                                                        if(isNextNextNextNextNextNextNextNextPoint){
                                                            path.lineTo(80f, 40f)
                                                            lastPoint = 3
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // From 8 the candidates are tried in the order 7, 9, 5, 2, 1, 4, 6, 3.
                        8 -> {
                            val isNextPoint = points.contains(7)
                            if(isNextPoint){
                                path.lineTo(40f, 80f)
                                lastPoint = 7
                            }
                            else{
                                val isNextNextPoint = points.contains(9)
                                if(isNextNextPoint){
                                    path.lineTo(80f, 80f)
                                    lastPoint = 9
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(5)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 40f)
                                        lastPoint = 5
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(2)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 40f)
                                            lastPoint =2
                                        }
                                        else{
                                            val isNextNextNextNextNextPoint = points.contains(1)
                                            if(isNextNextNextNextNextPoint){
                                                path.lineTo(40f, 40f)
                                                lastPoint = 1
                                            }
                                            else{
                                                val isNextNextNextNextNextNextPoint = points.contains(4)
                                                if(isNextNextNextNextNextNextPoint){
                                                    path.lineTo(0f, 40f)
                                                    lastPoint = 4
                                                }
                                                else{
                                                    val isNextNextNextNextNextNextNextPoint = points.contains(6)
                                                    if(isNextNextNextNextNextNextNextPoint){
                                                        path.lineTo(0f, 80f)
                                                        lastPoint = 6
                                                    }
                                                    else{
                                                        val isNextNextNextNextNextNextNextNextPoint = points.contains(3)
                                                        if(isNextNextNextNextNextNextNextNextPoint){
                                                            path.lineTo(80f, 40f)
                                                            lastPoint = 3
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // From 9 the candidates are tried in the order 8, 6, 5, 7, 3, 4, 2, 1.
                        9 -> {
                            val isNextPoint = points.contains(8)
                            if(isNextPoint){
                                path.lineTo(0f, 80f)
                                lastPoint = 8
                            }
                            else{
                                val isNextNextPoint = points.contains(6)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 80f)
                                    lastPoint = 6
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(5)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 40f)
                                        lastPoint = 5
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(7)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 80f)
                                            lastPoint = 7
                                        }
                                        else{
                                            val isNextNextNextNextNextPoint = points.contains(3)
                                            if(isNextNextNextNextNextPoint){
                                                path.lineTo(40f, 40f)
                                                lastPoint =3
                                            }
                                            else{
                                                val isNextNextNextNextNextNextPoint = points.contains(4)
                                                if(isNextNextNextNextNextNextPoint){
                                                    path.lineTo(0f, 40f)
                                                    lastPoint = 4
                                                }
                                                else{
                                                    val isNextNextNextNextNextNextNextPoint = points.contains(2)
                                                    if(isNextNextNextNextNextNextNextPoint){
                                                        path.lineTo(0f, 80f)
                                                        lastPoint = 2
                                                    }
                                                    else{
                                                        val isNextNextNextNextNextNextNextNextPoint = points.contains(1)
                                                        if(isNextNextNextNextNextNextNextNextPoint){
                                                            path.lineTo(80f, 40f)
                                                            lastPoint = 1
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // After each point the current position is moved to a fixed spot for lastPoint
                    // and a zero-length line is added there. Trace for "1-2": after reset the path
                    // starts at (0, 0); point 1 finds 2, so a line runs to (40, 40) and lastPoint
                    // = 1, which moves to (40, 40); point 2 finds none of 3 to 9, adds no line,
                    // and lastPoint, still 1, moves to (40, 40) again.
                    when (lastPoint) {
                        1 -> {
                            path.moveTo(40f, 40f)
                            path.lineTo(40f, 40f)
                        }
                        2 -> {
                            path.moveTo(40f, 40f)
                            path.lineTo(40f, 40f)
                        }
                        3 -> {
                            path.moveTo(40f, 40f)
                            path.lineTo(40f, 40f)
                        }
                        4 -> {
                            path.moveTo(0f, 40f)
                            path.lineTo(0f, 40f)

                        }
                        5 -> {
                            path.moveTo(40f, 40f)
                            path.lineTo(40f, 40f)
                            path.moveTo(40f, 40f)
                        }
                        6 -> {
                            path.moveTo(0f, 80f)
                            path.lineTo(0f, 80f)
                            path.moveTo(0f, 80f)
                        }
                        7 -> {
                            path.moveTo(40f, 80f)
                            path.lineTo(40f, 80f)
                            path.moveTo(40f, 80f)
                        }
                        8 -> {
                            path.moveTo(0f, 80f)
                            path.lineTo(0f, 80f)
                            path.moveTo(0f, 80f)
                        }
                        9 -> {
                            path.moveTo(80f, 80f)
                            path.lineTo(80f, 80f)
                            path.moveTo(80f, 80f)
                        }
                        else -> {
                            // lastPoint 0, reached when no branch has matched yet, parks the
                            // position at (100, 100).
                            path.moveTo(100f, 100f)
                            path.lineTo(100f, 100f)
                            path.moveTo(100f, 100f)
                        }
                    }
                }
            }
        }

        canvas.drawPath(path, color = pathColor, style = Stroke(4f))
    }

    // The canvas and the circle grid are stacked in a centred Box at the same 120 × 120 dp; the
    // canvas comes first, so the path is drawn beneath the circles.
    Box(modifier = Modifier, contentAlignment = Alignment.Center) {
        Canvas(
            modifier = Modifier
                .width(120.dp)
                .height(120.dp),
            onDraw = {
                drawPatternPath(this)
            }
        )

        Column(
            modifier = Modifier
                .width(120.dp)
                .height(120.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // i takes 1, 4 and 7 and j runs from 0 to 2, so constantID = i + j numbers the circles
            // 1 to 9 row by row; the middle row is 4, 5, 6.
            for (i in 1..9 step 3) {
                Row(modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {

                    for(j in 0..2){
                        val constantID = j + i
                        // Selected wins over hovered for both the fill and the text colour; a
                        // circle that is neither uses the default pair.
                        val backColor = if(points.contains(constantID))
                            selectedColor
                        else
                            if(hovers.contains(constantID))
                                hoverColor
                            else
                                noHoverColor

                        val textColor = if(points.contains(constantID))
                            textSelectedColor
                        else
                            if(hovers.contains(constantID))
                                textHoverColor
                            else
                                textNoHoverColor
                        // Each circle is 28 dp with 3 dp padding, 34 dp per cell, so a row of
                        // three takes 102 dp of the 120 dp column.
                        Surface(
                            modifier = Modifier
                                .padding(3.dp)
                                .size(28.dp)
                                .onPointerEvent(PointerEventType.Enter) {
                                    // Hover is tracked even when inputMode is false; only the
                                    // cursor shape and clicks depend on inputMode.
                                    hovers.add(constantID)
                                }
                                .onPointerEvent(PointerEventType.Exit) {
                                    hovers.remove(constantID)
                                }
                                .pointerHoverIcon(if(inputMode) PointerIcon.Hand else PointerIcon.Default),
                            shape = CircleShape,
                            color = backColor,
                            contentColor = backColor,
                        ) {
                            Column(
                                modifier = Modifier
                                    .size(28.dp)
                                    .clickable(enabled = inputMode == true) {
                                        // A click does not change points directly: it builds the
                                        // new password from the current points plus this id and
                                        // hands it to onChange, and the grid updates once the
                                        // caller passes the new devicePassword back. E.g. points
                                        // [1, 5] and a click on 9 give "1-5-9"; no points and a
                                        // click on 3 give "3".
                                        var p = points.joinToString("-")
                                        if(p.isNotEmpty()){
                                            if(p[p.lastIndex] != '-')
                                                p += "-$constantID"
                                            else p += constantID.toString()
                                        }
                                        else p += constantID.toString()
                                        onChange.invoke(p)
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                // BasicText with only a colour in its style, so size and font come
                                // from the defaults.
                                BasicText(text = constantID.toString(), style = TextStyle(color = textColor))
                            }
                        }
                    }
                }
            }
        }
    }
}

// Row of yes/no questions about liquids, past repairs and, optionally, a cracked back glass,
// separated by vertical dividers.
@Composable
fun LiquidsAndRepairedAndCrackedComposable(
    checkInForm: CheckInForm,
    enabled: Boolean,
    showBackGlassCracked: Boolean = true,
    onFormChange: ((CheckInForm) -> Unit)? = null
) {
    // Shared by the three selectors; the ids "Yes" and "No" are what the callbacks compare, the
    // localized texts are only shown.
    val answers = mutableListOf(
        StringItem("Yes", stringResource(MR.strings.checkins_device_manual_form_yes)),
        StringItem("No", stringResource(MR.strings.checkins_device_manual_form_no))
    )

    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Maps the nullable flag to the selector's id: true gives "Yes", false gives "No", and
            // null gives "" so nothing is marked yet.
            val answer: String = when (checkInForm.wasDeviceInContactWithLiquids) {
                true -> "Yes"
                false -> "No"
                else -> ""
            }
            val buttonLabel = stringResource(MR.strings.checkins_device_manual_contact_liquids).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

            CheckInFormButtonSelector(
                answer = answer,
                label = buttonLabel + "*",
                answers = answers,
                enabled = enabled
            ) {
                // Any id other than "Yes" is stored as false, so an empty or unknown id counts as
                // No.
                onFormChange?.invoke(
                    checkInForm.copy(wasDeviceInContactWithLiquids = it == "Yes")
                )
            }
        }

        // 15 dp before and 19 dp after a 70 dp divider separate neighbouring questions.
        Column(
            modifier = Modifier.padding(start = 15.dp, end = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalDividerUI(height = 70.dp)
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Same null/true/false mapping as for liquids, applied to wasDevicePreviouslyRepaired.
            val warrantyAnswer: String = when (checkInForm.wasDevicePreviouslyRepaired) {
                true -> "Yes"
                false -> "No"
                else -> ""
            }
            val warrantyLabel = stringResource(MR.strings.checkins_device_manual_previously_repaired).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

            // The label width and the gap after it are set explicitly here, 152 dp and 24 dp.
            CheckInFormButtonSelector(
                answer = warrantyAnswer,
                label = warrantyLabel + "*",
                answers = answers,
                enabled = enabled,
                labelWidth = 152.dp,
                labelEndPadding = 24.dp
            ) {
                onFormChange?.invoke(
                    checkInForm.copy(wasDevicePreviouslyRepaired = it == "Yes")
                )
            }
        }

        // The parameter defaults to true; LiquidsAndRepairedAndCrackedInput passes false because
        // it asks the back glass question in its own card.
        if(showBackGlassCracked) {
            Column(
                modifier = Modifier.padding(start = 15.dp, end = 19.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                VerticalDividerUI(70.dp)
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The nested if maps null to "", true to "Yes" and false to "No", the same mapping
                // as the other two questions.
                CheckInFormButtonSelector(
                    answer = if (checkInForm.isBackGlassCracked == null) "" else if (checkInForm.isBackGlassCracked == true) "Yes" else "No",
                    label = stringResource(MR.strings.checkins_device_manual_glass_cracked).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                    answers = answers,
                    enabled = enabled,
                    labelWidth = 124.dp,
                    labelEndPadding = 10.dp
                ) {
                    onFormChange?.invoke(
                        checkInForm.copy(isBackGlassCracked = it == "Yes")
                    )
                }
            }
        }
    }

}

// Builds the accessories-left section of the check-in form: the selectable items for each
// device type and the labels shown above the selector.
@Composable
fun AccessoriesLeftComposable(
  checkInForm: CheckInForm,
  enabled: Boolean,
  onFormChange: ((CheckInForm) -> Unit)? = null,
) {
  // Filled by the when below: the first row for every device type, the second row only for
  // COMPUTER and GAME_CONSOLE.
  val firstRowItems = mutableListOf<StringItem>()
  val secondRowItems = mutableListOf<StringItem>()
  // Whether the "other" text input is shown after the first or the second row of items.
  val showSecondRowTextIn = mutableStateOf(false)
  // Not remembered, so both flags are recreated and set again from the device type on each
  // composition. showSecondRowTextIn is passed on as showFirstRowTextIn and showThirdRowTextIn as
  // showSecondRowTextIn.
  val showThirdRowTextIn = mutableStateOf(false)
  // Exhaustive when over the imported device type constants; every branch starts its first row
  // with "None".
  when (checkInForm.deviceType) {
    // SMARTPHONE: seven items in one row, with the flag that places the text input after the
    // second row.
    SMARTPHONE -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Case",
            stringResource(MR.strings.checkins_device_manual_case)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Headphones",
            stringResource(MR.strings.checkins_device_manual_headphones)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "USB Cable",
            stringResource(MR.strings.checkins_device_manual_usb)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "SIM Card",
            stringResource(MR.strings.checkins_device_manual_sim)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Memory Card",
            stringResource(MR.strings.checkins_device_manual_memory)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      showThirdRowTextIn.value = true
    }
    // TABLET gets the same seven items and the same flag as SMARTPHONE.
    TABLET -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Case",
            stringResource(MR.strings.checkins_device_manual_case)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Headphones",
            stringResource(MR.strings.checkins_device_manual_headphones)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "USB Cable",
            stringResource(MR.strings.checkins_device_manual_usb)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "SIM Card",
            stringResource(MR.strings.checkins_device_manual_sim)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Memory Card",
            stringResource(MR.strings.checkins_device_manual_memory)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      showThirdRowTextIn.value = true
    }
    // LAPTOP: None, Case, Charging Adapter and External Storage, with the text input after the
    // first row.
    LAPTOP -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Case",
            stringResource(MR.strings.checkins_device_manual_case)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "External Storage",
            stringResource(MR.strings.checkins_device_manual_external_storage)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      showSecondRowTextIn.value = true
    }
    // SMARTWATCH: None, Case, Band and Charger, with the text input after the first row.
    SMARTWATCH -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Case",
            stringResource(MR.strings.checkins_device_manual_case)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Band",
            stringResource(MR.strings.checkins_device_manual_band)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charger",
            stringResource(MR.strings.checkins_device_manual_charger)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      showSecondRowTextIn.value = true
    }
    // COMPUTER: six items in the first row and two adapters in the second, with the text input
    // after the second row.
    COMPUTER -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Keyboard",
            stringResource(MR.strings.checkins_device_manual_keyboard)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Mouse",
            stringResource(MR.strings.checkins_device_manual_mouse)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Power Cable",
            stringResource(MR.strings.checkins_device_manual_power_cable)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "HDMI Cable",
            stringResource(MR.strings.checkins_device_manual_hdmi)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "External Storage",
            stringResource(MR.strings.checkins_device_manual_external_storage)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      secondRowItems +=
        listOf(
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Power Adapter",
            stringResource(MR.strings.checkins_device_manual_power_adapter)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      showThirdRowTextIn.value = true
    }
    // GAME_CONSOLE: six items plus a second row holding only the charging adapter, with the text
    // input after the second row.
    GAME_CONSOLE -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Controller",
            stringResource(MR.strings.checkins_device_manual_controller)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Headphones",
            stringResource(MR.strings.checkins_device_manual_headphones)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "HDMI Cable",
            stringResource(MR.strings.checkins_device_manual_hdmi)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Power Cable",
            stringResource(MR.strings.checkins_device_manual_power_cable)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Game Disc/Card",
            stringResource(MR.strings.checkins_device_manual_power_game_disc)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      secondRowItems +=
        listOf(
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      showThirdRowTextIn.value = true
    }
    // OTHER: None, Power Cable, Charging Adapter and Batteries, with the text input after the
    // first row.
    OTHER -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Power Cable",
            stringResource(MR.strings.checkins_device_manual_power_cable)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Batteries",
            stringResource(MR.strings.checkins_device_manual_batteries)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      showSecondRowTextIn.value = true
    }
  }

  // accessoriesLeft is stored as one comma-joined string of ids: a blank value gives no selection,
  // "Case,USB Cable" gives ["Case", "USB Cable"], and the selection is joined back with ",", so an
  // id containing a comma would be split on reading. Both callbacks are remembered with
  // checkInForm as a key so they copy the latest form; the free text goes to
  // additionalAccessories.
  MultipleSelector(
    selectedOptions =
      checkInForm.accessoriesLeft
        .takeIf { it.isNotBlank() }
        ?.split(",")
        ?: emptyList(),
    otherValue = checkInForm.additionalAccessories,
    label = stringResource(MR.strings.checkins_device_manual_accessories_left)
      .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
    otherFieldLabel = stringResource(MR.strings.checkins_device_manual_which_ones)
      .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    optionsTitle2 = stringResource(MR.strings.checkins_device_manual_additional_accessories)
      .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    firstRowItems = firstRowItems,
    secondRowItems = secondRowItems,
    showFirstRowTextIn = showSecondRowTextIn.value,
    showSecondRowTextIn = showThirdRowTextIn.value,
    enabled = enabled,
    onTextChange = remember(onFormChange, checkInForm) { { onFormChange?.invoke(checkInForm.copy(additionalAccessories = it)) } },
    onOptionsChange = remember(onFormChange, checkInForm) { { onFormChange?.invoke(checkInForm.copy(accessoriesLeft = it.joinToString(","))) } },
  )
}

// A row that draws a thin grey horizontal line with vertical padding.
@Composable
fun DividerComposable() {
    // A 10 dp row with 10 dp of padding above and below, 30 dp in all, with the 1 dp line centred
    // vertically.
    Row(
        modifier = Modifier
            .padding(
                top = 10.dp,
                bottom = 10.dp
            )
            .height(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Divider(color = Color(color = 0xFFC4C4C4), thickness = 1.dp)
    }
}

/**
 * Single-choice selector: a title followed by one or two rows of buttons and an optional Other
 * button that opens either a text field or, in buttonMode, a row of option buttons. value is the
 * stored answer; a non-empty value that matches no row id is treated as free text. Choices are
 * reported through onDeviceChange as a row id, as typed text, or as "" when Other is picked in the
 * right-hand position.
 */
@Composable
fun CheckInFormButtonSelector(
    value: String,
    title: String,
    otherText: String = "",
    otherPlaceHolder: String = "",
    otherCaption: StringItem = StringItem(
        "Other",
        stringResource(MR.strings.checkins_select_device_other)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    ),
    firstRow: List<StringItem>,
    secondRow: List<StringItem> = emptyList(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    otherInFirstRowOrientation: String = "Right",
    setFocus: Boolean = false,
    buttonMode: Boolean = false,
    optionsButtonMode: List<StringItem> = emptyList(),
    titleWidth: Dp = 180.dp,
    titlePadding: Dp = 31.dp,
    onFocus: ((Boolean) -> Unit)? = null,
    nextFieldFocused: FocusRequester? = null,
    moreDetailsIsFocused: Boolean = false,
    onRequestDetailsFocused: (() -> Unit)? = null,
    onDeviceChange: (String) -> Unit,
) {
    // Marker value that stands for "nothing selected"
    val fakeColorId = "isFakeColor"
    // Moves focus along the default order when no specific requester applies.
    val localFocus = LocalFocusManager.current
    // Requester for the Other text field, held in state so the click handlers and the field share
    // one instance.
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }

    // Whether the Other content is open.
    val toggle = remember { mutableStateOf(false) }
    // Initialised from value only once; afterwards free-text values reach it through the block
    // below, while a value that matches a row id leaves it as last clicked.
    val selectedValue = remember { mutableStateOf(if (value == fakeColorId) "" else value) }
    // Text of the Other field, kept locally and copied to onDeviceChange on each edit.
    val otherValue = remember { mutableStateOf("") }

    // Whether value, with the marker read as "", is one of the row ids; the second check does the
    // same for the second row.
    val isFirst = firstRow.any {
        it.id == if (value == fakeColorId) "" else value
    }
    val isSecond = secondRow.any {
        it.id == if (value == fakeColorId) "" else value
    }

    val isFocused = remember { mutableStateOf(false) }
    val timeScope = rememberCoroutineScope()

    // A value found in neither row is a free-text "other" entry
    if (!isFirst && !isSecond && value.isNotEmpty()) {
        // E.g. rows Black and White with value "Teal": the Other button is marked and the field
        // opens holding "Teal".
        if (value != fakeColorId) {
            selectedValue.value = otherCaption.id
            otherValue.value = value
            toggle.value = true
        } else {
            // The marker clears all local state and reports "" so the stored value stops being the
            // marker.
            selectedValue.value = ""
            otherValue.value = ""
            toggle.value = false
            onDeviceChange("")
        }
    } else if (value.isEmpty() && buttonMode) {
        otherValue.value = ""
    } else if (value.isEmpty()) {
        otherValue.value = ""
    }

    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Row(
                        modifier = Modifier.width(titleWidth)
                    ) {
                        // Highlighted while a button or field of this selector, or the
                        // more-details area, has focus.
                        Text(
                            title,
                            color = if (!isFocused.value && !moreDetailsIsFocused) Color(0xFF434343) else Color(0xFF626FF5),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.048).sp,
                            lineHeight = 17.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                Column(
                    modifier = Modifier.padding(start = titlePadding)
                ) {
                    Row {
                        // "Left" puts Other before the first row and the default "Right" after it;
                        // any other string shows no Other in the first row even with
                        // showOtherInFirstRow.
                        if (showOtherInFirstRow && otherInFirstRowOrientation == "Left") {
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                // Picking Other on the left opens the content and marks the button
                                // but reports nothing; the stored value only changes once text is
                                // typed or an option is chosen.
                                ButtonSelection(
                                    item = otherCaption,
                                    value = selectedValue.value,
                                    enabled = enabled,
                                    onClick = {
                                        if (toggle.value) {
                                            // The requester is only attached while the other field is shown
                                            try {
                                                // If the request throws, focus moves on instead and
                                                // the caller is asked, via onRequestDetailsFocused,
                                                // to focus its details field.
                                                otherFocusRequester.value.requestFocus()
                                            } catch (e: Exception) {
                                                localFocus.moveFocus(FocusDirection.Next)
                                                onRequestDetailsFocused?.invoke()
                                                logger.i(e)
                                            }
                                        }
                                    },
                                    setFocus = setFocus,
                                    showFocus = !moreDetailsIsFocused,
                                    onFocus = { focus ->
                                        isFocused.value = focus
                                        onFocus?.invoke(focus)
                                    },
                                    onValueChange = { id ->
                                        toggle.value = true
                                        selectedValue.value = id
                                    }
                                )
                            }
                        }

                        // remember inside the loop ties each requester to the button's position,
                        // so reordering firstRow hands requesters to different items; only the
                        // first button receives setFocus.
                        firstRow.forEachIndexed { index, item ->
                            val focusRequester = remember { FocusRequester() }
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                // Picking a preset closes the Other content, reports the id and
                                // re-requests focus on the clicked button from a coroutine.
                                ButtonSelection(
                                    item = item,
                                    value = selectedValue.value,
                                    enabled = enabled,
                                    setFocus = if (index == 0) setFocus else false,
                                    requester = focusRequester,
                                    showFocus = !moreDetailsIsFocused,
                                    onFocus = { focus ->
                                        isFocused.value = focus
                                        onFocus?.invoke(focus)
                                    },
                                    onValueChange = { id ->
                                        toggle.value = false
                                        selectedValue.value = id
                                        onDeviceChange(id)
                                        timeScope.launch { focusRequester.requestFocus() }
                                    }
                                )
                            }
                        }

                        // Unlike the left variant, this one reports "" when picked, clearing the
                        // stored value until text is typed, and a click while the content is
                        // closed moves focus to the next element.
                        if (showOtherInFirstRow && otherInFirstRowOrientation == "Right") {
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                ButtonSelection(
                                    item = otherCaption,
                                    value = selectedValue.value,
                                    enabled = enabled,
                                    onClick = {
                                        if (toggle.value) {
                                            // The requester is only attached while the other field is shown
                                            try {
                                                otherFocusRequester.value.requestFocus()
                                            } catch (e: Exception) {
                                                localFocus.moveFocus(FocusDirection.Next)
                                                onRequestDetailsFocused?.invoke()
                                                logger.i(e)
                                            }
                                        } else {
                                            localFocus.moveFocus(FocusDirection.Next)
                                        }
                                    },
                                    showFocus = !moreDetailsIsFocused,
                                    onFocus = { focus ->
                                        isFocused.value = focus
                                        onFocus?.invoke(focus)
                                    },
                                    onValueChange = { id ->
                                        toggle.value = true
                                        selectedValue.value = id
                                        onDeviceChange("")
                                    }
                                )
                            }
                        }
                    }

                    // Second-row buttons have no setFocus and no requester of their own; otherwise
                    // they work like the first row.
                    if (secondRow.isNotEmpty()) {
                        Row(
                            modifier = Modifier.padding(top = 10.dp)
                        ) {
                            secondRow.forEach { item ->
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    ButtonSelection(
                                        item = item,
                                        value = selectedValue.value,
                                        enabled = enabled,
                                        showFocus = !moreDetailsIsFocused,
                                        onFocus = { focus ->
                                            isFocused.value = focus
                                            onFocus?.invoke(focus)
                                        },
                                        onValueChange = { id ->
                                            toggle.value = false
                                            selectedValue.value = id
                                            onDeviceChange(id)
                                        }
                                    )
                                }
                            }

                            // Other in the second row marks and opens without reporting, and a
                            // failed focus request is only logged.
                            if (showOtherInSecondRow) {
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    ButtonSelection(
                                        item = otherCaption,
                                        value = selectedValue.value,
                                        enabled = enabled,
                                        onClick = {
                                            if (toggle.value) {
                                                // The requester is only attached while the other field is shown
                                                try {
                                                    otherFocusRequester.value.requestFocus()
                                                } catch (e: Exception) {
                                                    logger.i(e)
                                                }
                                            } else {
                                                localFocus.moveFocus(FocusDirection.Next)
                                            }
                                        },
                                        showFocus = !moreDetailsIsFocused,
                                        onFocus = { focus ->
                                            isFocused.value = focus
                                            onFocus?.invoke(focus)
                                        },
                                        onValueChange = { id ->
                                            toggle.value = true
                                            selectedValue.value = id
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // The open content follows toggle. In buttonMode each option writes its id locally and
            // through onDeviceChange; otherwise a single-line text field does the same with every
            // edit.
            ToggleComposable(toggle.value) {
                if (buttonMode) {
                    Row {
                        optionsButtonMode.forEach { option ->
                            Column(
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                ButtonSelection(
                                    item = option,
                                    value = otherValue.value,
                                    enabled = enabled,
                                    showFocus = !moreDetailsIsFocused,
                                    onFocus = { focus ->
                                        isFocused.value = focus
                                        onFocus?.invoke(focus)
                                    },
                                    onValueChange = { id ->
                                        otherValue.value = id
                                        onDeviceChange(id)
                                    }
                                )
                            }
                        }
                    }
                } else {
                    // This modifier attaches otherFocusRequester, the requester that the Other
                    // buttons try to focus when the content is already open.
                    OutlinedTextField(
                        value = otherValue.value,
                        onValueChange = { text ->
                            otherValue.value = text
                            onDeviceChange(text)
                        },
                        modifier = Modifier
                            .focusRequester(otherFocusRequester.value)
                            .onFocusChanged { state ->
                                isFocused.value = state.isFocused
                                onFocus?.invoke(state.isFocused)
                            },
                        enabled = enabled,
                        label = { Text(otherText) },
                        placeholder = { Text(otherPlaceHolder) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = {
                            if (nextFieldFocused != null) {
                                // Keyboard Next goes to nextFieldFocused when one is given,
                                // otherwise along the default order.
                                nextFieldFocused.requestFocus()
                            } else {
                                localFocus.moveFocus(FocusDirection.Next)
                            }
                        })
                    )
                }
            }
        }
    }
}

// Draws a selectable button for one ticket value and handles its focus, hover and key input.
@Composable
fun ButtonSelection(
    value: StringItem,
    currentValue : String,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    setFocus: Boolean = false,
    focusRequester: FocusRequester = FocusRequester(),
    removeFocus : Boolean = false,
    onFocus: ((hasFocus: Boolean) -> Unit)? = null,
    onClick: (String) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    // remember keeps the first requester passed; a different focusRequester in a later composition
    // is ignored, and the default FocusRequester() created on later calls is discarded.
    val fRequester = remember { focusRequester }
    val isFocused = remember {
        mutableStateOf(false)
    }
    val isHovered = remember {
        mutableStateOf(false)
    }
    // Colour used while focused or hovered, switched between BluePurp and BluePurple by the
    // handlers below.
    var color by remember {
        mutableStateOf(Color(0xFFEBEDFF))
    }

    // Zero default elevation, so the button is drawn flat.
    val buttonElevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
    )

    // Background and content colour follow one rule: white when selected, 0xFFEFEFEF while neither
    // focused nor hovered, otherwise the tracked colour. Because the content colour equals the
    // background, the label sets its own colour; the border is 0xFF626FF5 only when selected.
    Button(
        onClick = remember(onClick, value) { { onClick(value.id) } },
        modifier = Modifier
            .defaultMinSize(minWidth = 45.dp)
            .focusRequester(fRequester)
            .pointerHoverIcon(if (!enabled) PointerIcon.Default else PointerIcon.Hand)
            .onKeyEvent(remember(onTab, focusManager) {
                // Handles Tab key-down by calling onTab, or by moving focus on when none is given.
                // It returns true for every key event, so none goes past this button, Tab key-up
                // included.
                fun(event: KeyEvent): Boolean {
                    if (event.key == Key.Tab && event.type == KeyEventType.KeyDown) {
                        if (onTab == null) {
                            focusManager.moveFocus(FocusDirection.Next)
                        }else {
                            onTab()
                        }
                    }
                    return true
                }
            })
            .onPointerEvent(PointerEventType.Enter, onEvent = remember { {
                // The hover handlers are remembered without keys; they only write this button's
                // own state.
                isHovered.value = true
                color = BluePurp
            } })
            .onPointerEvent(PointerEventType.Exit, onEvent = remember { {
                isHovered.value = false
                // On exit the colour returns to BluePurple unless the button still has focus.
                color = if (!isFocused.value) BluePurple else BluePurp
            } })
            .onFocusChanged(remember(removeFocus, onFocus) { { state ->
                val isFocus = state.hasFocus
                // With removeFocus true the local flag and colour are left untouched and onFocus
                // receives the unchanged flag.
                if(!removeFocus) {
                    isFocused.value = isFocus
                    color = if (!isFocus) BluePurple else BluePurp
                }
                onFocus?.invoke(isFocused.value)
            } }),
        enabled = enabled,
        elevation = buttonElevation,
        shape = RoundedCornerShape(7.dp),
        border = BorderStroke(1.dp, if (currentValue == value.id) Color(0xFF626FF5) else Color(0xFFEFEFEF)),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = if (currentValue == value.id) Color.White else if (!isFocused.value && !isHovered.value) Color(0xFFEFEFEF) else color,
            contentColor = if (currentValue == value.id) Color.White else if (!isFocused.value && !isHovered.value) Color(0xFFEFEFEF) else color,
            disabledBackgroundColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF),
            disabledContentColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF)
        ),
        contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = 0.dp, bottom = 0.dp),
    ) {
        // One line with an ellipsis; 0xFF626FF5 when this button's id is the current value,
        // 0xFF434343 otherwise.
        Text(text = value.text, style = MaterialTheme.typography.button, maxLines = 1, color = if (currentValue == value.id) Color(0xFF626FF5) else Color(0xFF434343),
            overflow = TextOverflow.Ellipsis, modifier = Modifier.align(Alignment.CenterVertically))
    }
    // Keyed on Unit, so focus is requested at most once, on first composition; turning setFocus on
    // later has no effect.
    LaunchedEffect(Unit) { if (setFocus && !removeFocus) { fRequester.requestFocus() } }
    // With removeFocus the requester gives up focus on dispose; an exception from freeFocus is
    // ignored.
    DisposableEffect(Unit) {
        onDispose {
            if(removeFocus) {
                try { fRequester.freeFocus()
                } catch (_: Exception) { }
            }
        }
    }
}

/**
 * Multi-choice selector: a title, one or two rows of toggle buttons and an optional Other button
 * whose open content holds a text field. Selections are reported as a list through
 * onOptionSelected and the free text through onCommentChange.
 */
@Composable
fun MultipleSelector(
    valuesList: List<String>,
    otherValue: String,
    title: String,
    otherText: String? = "",
    otherCaption: StringItem = StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)
        .replaceFirstChar { if(it.isLowerCase()) it.titlecase() else it.toString() }),
    otherPlaceHolder: String? = stringResource(MR.strings.diagnostic_manual_test_answer)
        ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    firstRow: List<StringItem>,
    secondRow: List<StringItem> = listOf(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    nextFieldFocused: FocusRequester? = null,
    onCommentChange: (String) -> Unit,
    onOptionSelected: (List<String>) -> Unit,
) {
    val toggle = remember { mutableStateOf(false) }
    // Copied from valuesList once; later values of valuesList are not picked up.
    val selectedValues =  remember { mutableStateOf(valuesList.toMutableList()) }
    val isFocused = remember { mutableStateOf(false) }
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }
    val focusManager = LocalFocusManager.current

    val isOtherOption = selectedValues.value.contains(otherCaption.id)
    // Drives the title colour and is forced off during composition whenever the selector is
    // disabled.
    if (!enabled) isFocused.value = false
    // An Other already in the selection opens the text field on first display.
    if (isOtherOption) {
        toggle.value = true
        if (!selectedValues.value.contains(otherCaption.id)) selectedValues.value.add(otherCaption.id)
    }

    Row(modifier = Modifier.fillMaxWidth()) {
        Column {
            Row {
                Column {
                    // Fixed 175 dp title column, followed by the button rows after 31 dp of
                    // padding.
                    Row(modifier = Modifier.width(175.dp)) {
                        Text(
                            text = title,
                            modifier = Modifier,
                            color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.048).sp,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                Column (modifier = Modifier.padding(start = 31.dp)) {
                    Row {
                        firstRow.forEach {
                            Column(modifier = Modifier.padding(end = 12.dp)) {
                                ButtonMultipleSelection(
                                    option = it,
                                    selectedValues = selectedValues.value,
                                    enabled = enabled,
                                    focusChanged = { onFocusChanged(isFocused, it) },
                                    onOtherOptionToggled = { value ->
                                        onOtherOptionToggled(
                                            toggle,
                                            selectedValues,
                                            otherCaption,
                                            onOptionSelected,
                                            value
                                        )
                                    }
                                )
                            }
                        }

                        // Keyboard navigation from Other goes into the text field when it is open,
                        // else to nextFieldFocused or the next element; if the request throws,
                        // focus moves on along the default order.
                        if (showOtherInFirstRow) {
                            Column(modifier = Modifier.padding(end = 12.dp)) {
                                ButtonMultipleSelection(
                                    option = otherCaption,
                                    selectedValues = selectedValues.value,
                                    enabled = enabled,
                                    onNextFocus = {
                                        try {
                                            if (toggle.value) {
                                                otherFocusRequester.value.requestFocus()
                                            } else {
                                                if (nextFieldFocused != null) {
                                                    nextFieldFocused.requestFocus()
                                                } else {
                                                    focusManager.moveFocus(FocusDirection.Next)
                                                }
                                            }
                                        } catch (exc: Exception) {
                                            logger.i(exc)
                                            focusManager.moveFocus(FocusDirection.Next)
                                        }
                                    },
                                    focusChanged = {
                                        onFocusChangedForOther(
                                            isFocused,
                                            it
                                        )
                                    },
                                    onOtherOptionToggled = { value ->
                                        onOtherOptionToggledForOther(
                                            toggle,
                                            selectedValues,
                                            otherCaption,
                                            onOptionSelected,
                                            value
                                        )
                                    }
                                )
                            }
                        }
                    }

                    // The second row appears when it has items or when Other belongs in it.
                    if (secondRow.isNotEmpty() || showOtherInSecondRow) {
                        Row(modifier = Modifier.padding(top = 10.dp)) {
                            secondRow.forEach {
                                Column(modifier = Modifier.padding(end = 12.dp)) {
                                    ButtonMultipleSelection(
                                        option = it,
                                        selectedValues = selectedValues.value,
                                        enabled = enabled,
                                        focusChanged = {
                                            onFocusChangedInSecondRow(
                                                isFocused,
                                                it
                                            )
                                        },
                                        onOtherOptionToggled = { value ->
                                            onOtherOptionToggledInSecondRow(
                                                toggle,
                                                selectedValues,
                                                otherCaption,
                                                onOptionSelected,
                                                value
                                            )
                                        }
                                    )
                                }
                            }

                            if (showOtherInSecondRow) {
                                Column(modifier = Modifier.padding(end = 12.dp)) {
                                    // Keep the toggle in sync with whether the "other" option is selected
                                    toggle.value = selectedValues.value.contains(otherCaption.id)

                                    ButtonMultipleSelection(
                                        option = otherCaption,
                                        selectedValues = selectedValues.value,
                                        enabled = enabled,
                                        onNextFocus = {
                                            try {
                                                if (toggle.value) {
                                                    otherFocusRequester.value.requestFocus()
                                                } else {
                                                    if (nextFieldFocused != null) {
                                                        nextFieldFocused.requestFocus()
                                                    } else {
                                                        focusManager.moveFocus(FocusDirection.Next)
                                                    }
                                                }
                                            } catch (exc: Exception) {
                                                logger.i(exc)
                                                focusManager.moveFocus(FocusDirection.Next)
                                            }
                                        },
                                        focusChanged = {
                                            onFocusChangedForSecondRowOther(
                                                isFocused,
                                                it
                                            )
                                        },
                                        onOtherOptionToggled = { value ->
                                            onOtherOptionToggledForSecondRowOther(
                                                toggle,
                                                selectedValues,
                                                otherCaption,
                                                onOptionSelected,
                                                value
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Shows the Other field while toggle is true, passing the title's focus flag, the free
            // text, the placeholder, the next-field target and the field's requester.
            ToggleComposable(
                toggle = toggle.value
            ) {
                toggleComposableContent(
                    isFocused,
                    otherText,
                    enabled,
                    otherValue,
                    otherPlaceHolder,
                    nextFieldFocused,
                    onCommentChange,
                    otherFocusRequester
                )
            }
        }
    }
}

/**
 * One toggle button of a multi-choice row, selected when its id is in currentValues. A click
 * focuses the button and reports the id; colours have the same three states as ButtonSelection,
 * with the focused or hovered colour taken from currentButtonColor.
 */
@Composable
fun ButtonMultipleSelection(
    textButton: StringItem,
    currentValues: List<String>,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    onFocus: ((Boolean) -> Unit)? = null,
    onClick: (String) -> Unit
) {
    val focusManager = LocalFocusManager.current
    // Own requester per button, remembered so it stays stable across recompositions.
    val buttonFocusRequester = remember { FocusRequester() }
    val isButtonFocused = remember { mutableStateOf(false) }
    val isButtonHovered = remember { mutableStateOf(false) }
    val colorState = remember { mutableStateOf(Color(0XFFEBEDFF)) }

    val elevation = ButtonDefaults.elevation(0.dp)
    val shape = RoundedCornerShape(7.dp)
    val colors = ButtonDefaults.buttonColors(
        //background button
        backgroundColor = when {
            currentValues.contains(textButton.id) -> Color.White
            isButtonFocused.value || isButtonHovered.value -> currentButtonColor(colorState)
            else -> Color(0XFFEFEFEF)
        },

        //button text color
        contentColor = when {
            currentValues.contains(textButton.id) -> Color.White
            isButtonFocused.value || isButtonHovered.value -> currentButtonColor(colorState)
            else -> Color(0XFFEFEFEF)
        },

        //background button when disabled
        disabledBackgroundColor = when {
            currentValues.contains(textButton.id) -> Color.White
            else -> Color(0XFFEFEFEF)
        },

        disabledContentColor = when {
            currentValues.contains(textButton.id) -> Color.White
            else -> Color(0XFFEFEFEF)
        }
    )

    // 8 dp left and right, no vertical padding.
    val contentPadding = PaddingValues(8.dp, 0.dp, 8.dp, 0.dp)

    // Border 0xFF626FF5 when selected, the unselected background colour otherwise.
    val borderButton = when {
        currentValues.contains(textButton.id) -> BorderStroke(1.dp, Color(0xFF626FF5))
        else -> BorderStroke(1.dp, Color(0XFFEFEFEF))
    }

    // Focus is requested before the id is reported, so a mouse click also moves keyboard focus to
    // this button.
    Button(
        onClick = {
            buttonFocusRequester.requestFocus()
            onClick(textButton.id)
        },
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = borderButton,
        colors = colors,
        contentPadding = contentPadding,
        modifier = Modifier
            .focusRequester(buttonFocusRequester)
            .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
            .onKeyEvent {
                // Tab key-down moves focus on, or calls onTab, and is consumed.
                if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                    if (onTab == null) {
                        focusManager.moveFocus(FocusDirection.Next)
                    } else {
                        onTab()
                    }
                    return@onKeyEvent true
                }
                // Every other key event is consumed as well.
                true
            }
            .onPointerEvent(PointerEventType.Enter) {
                buttonHoverEvent(isButtonHovered, colorState, this, it)
            }
            .onPointerEvent(PointerEventType.Exit) {
                buttonExitEvent(isButtonFocused, isButtonHovered, colorState, this, it)
            }
            .onFocusChanged {
                buttonFocusChange(isButtonFocused, onFocus, colorState, it)
            }
    ) {
        ButtonMultipleSelectionLabel(textButton)
    }

    // The effect block has to return a DisposableEffectResult, so requestInitialFocus receives the
    // effect scope to produce one.
    DisposableEffect(Unit) {
        requestInitialFocus(buttonFocusRequester, this)
    }
}

/**
 * Wraps the Yes/No question with 10 dp of top padding and routes its edits through a lambda that
 * sets the shared flag before calling onFormChange.
 */
@Composable
private fun canYouTestDeviceInputContent(
    checkInForm: CheckInForm,
    enabled: Boolean,
    optionsButtonMode: List<StringItem>,
    onFormChange: ((CheckInForm) -> Unit)?,
    isFocused: MutableState<Boolean>,
) {
    Box {
        Column(
            modifier = Modifier.padding(top = 10.dp),
        ) {
            CanYouTestDeviceComposable(
                checkInForm = checkInForm,
                enabled = enabled,
                optionsButtonMode = optionsButtonMode,
                onFormChange = remember(onFormChange) {
                    {
                        // The details field is focused when the "other" reason is selected
                        val otherString = MR.strings.checkins_select_device_other.localized()
                            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                        // Compares the stored reason with the localized Other text, titlecased
                        // like the button. With the handler from CanYouTestDeviceInput as
                        // onFormChange, that handler then sets the flag itself, so there it ends
                        // true after No and false after Yes.
                        isFocused.value = it.reasonYouCannotTestTheDevice == otherString
                        onFormChange?.invoke(it)
                    }
                },
            )
        }
    }
}

/**
 * Shows the details area and mirrors its focus into isFocused; the focus callback is remembered
 * without keys, so it stays bound to the first isFocused holder.
 */
@Composable
private fun canYouTestDeviceMoreDetailsInput(
    checkInForm: CheckInForm,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    isFocused: MutableState<Boolean>,
    onFormChange: ((CheckInForm) -> Unit)?,
) {
    DeviceMoreDetailsComposable(
        checkInForm = checkInForm,
        enabled = enabled,
        nextFieldFocused = nextFieldFocused,
        onFocusChanged = remember {
            {
                isFocused.value = it.isFocused
            }
        },
        onFormChange = remember(onFormChange) {
            {
                onFormChange?.invoke(it)
            }
        },
    )
}

/**
 * A null test type is passed on as MANUAL.
 */
@Composable
private fun passwordAndLocationInputContent(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes?,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)?,
) {
    PasswordAndLocationComposable(
        checkInForm = checkInForm,
        testType = testType ?: DeviceTestTypes.MANUAL,
        enabled = enabled,
        passwordFocus = passwordFocus,
        onFormChange = remember(onFormChange) {
            {
                onFormChange?.invoke(it)
            }
        },
    )
}

/**
 * Main problem section
 */
@Composable
private fun mainProblemInputContent(
  checkInForm: CheckInForm,
  enabled: Boolean,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  // With a null onFormChange the section's edits are dropped.
  MainProblemComposable(checkInForm, enabled) { onFormChange?.invoke(it) }
}

/**
 * Password type section
 */
@Composable
private fun passwordTypeInputContent(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<FocusRequester>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  // Builds the first ANDROID card of PasswordAndLocationInput.
  PasswordTypeComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Password and location section
 */
@Composable
private fun passwordAndLocationInputContent2(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<FocusRequester>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  // Builds the colour and location card that PasswordAndLocationInput shows for ANDROID.
  PasswordAndLocationComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Password type section
 */
@Composable
private fun passwordAndLocationInputContent3(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<FocusRequester>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  PasswordTypeComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Password and location section
 */
@Composable
private fun passwordAndLocationInputContent4(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<FocusRequester>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  PasswordAndLocationComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Password and location section
 */
@Composable
private fun passwordAndLocationInputContent5(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<FocusRequester>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  PasswordAndLocationComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Liquids, repaired and cracked section
 */
@Composable
private fun liquidsAndRepairedAndCrackedInputContent(
  checkInForm: CheckInForm,
  enabled: Boolean,
  showBackGlassCracked: Boolean,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  // Forwards showBackGlassCracked unchanged; LiquidsAndRepairedAndCrackedInput passes false.
  LiquidsAndRepairedAndCrackedComposable(checkInForm, enabled, showBackGlassCracked) { onFormChange?.invoke(it) }
}

/**
 * Accessories left section
 */
@Composable
private fun accessoriesLeftInputContent(
  checkInForm: CheckInForm,
  enabled: Boolean,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  // Edits are forwarded only when onFormChange is not null.
  AccessoriesLeftComposable(checkInForm, enabled) { onFormChange?.invoke(it) }
}

/**
 * Stores the "can you test the device" answer and requests focus for the next field.
 */
private fun canYouTestDeviceAnswerSelected(
  onFormChange: ((CheckInForm) -> Unit)?,
  checkInForm: CheckInForm,
  requestFocus: MutableState<Boolean>,
  answer: String
): Unit {
  // With a null callback nothing happens, and the focus flag is not set either.
  if (onFormChange != null) {
    // "Yes" stores true with the text "Yes"; any other answer, "" included, stores false with that
    // answer as the text.
    if (answer == "Yes") {
      onFormChange(checkInForm.copy(canYouTestTheDevice = true, canYouTestDevice = "Yes"))
    } else {
      onFormChange(checkInForm.copy(canYouTestTheDevice = false, canYouTestDevice = answer))
    }
    // Set after the edit is passed on; callers may overwrite it straight away.
    requestFocus.value = true
  }
}

/*** Internal functions ***/

private fun setLocationFocused(
    locationIsFocused: MutableState<Boolean>,
    location: Boolean,
) {
    locationIsFocused.value = location
}

private fun onLocationChanged(
    onFormChange: ((CheckInForm) -> Unit)?,
    checkInForm: CheckInForm,
    location: String
) {
    onFormChange?.invoke(checkInForm.copy(location = location))
}

// Switching the password type clears the current password.
private fun onPasswordTypeChanged(
    onFormChange: ((CheckInForm) -> Unit)?,
    checkInForm: CheckInForm,
    type: String
) {
    onFormChange?.invoke(
        checkInForm.copy(
        password = "",
        passwordType = DevicePasswordTypes.toEnumType(type)))
}

/**
 * Password text field showing checkInForm.password, read-only while disabled, with
 * passwordFocus.value attached. The focus callback is remembered without keys; the value callback
 * is keyed on onFormChange and checkInForm so each edit copies the latest form.
 */
@Composable
private fun PasswordTypeFieldFirst(
    checkInForm: CheckInForm,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester?>,
    onFormChange: ((CheckInForm) -> Unit)?,
    passwordIsFocused: MutableState<Boolean>
) {
    ManualFormCustomTextField(
        value = checkInForm.password,
        placeholder = stringResource(resource = MR.strings.checkins_device_manual_password_na),
        readOnly = !enabled,
        onFocusChanged = remember {
            { focused -> passwordIsFocused.value = focused.isFocused }
        },
        focusRequester = passwordFocus.value,
        onValueChange = remember(onFormChange, checkInForm) {
            { text ->
                onFormChange?.invoke(checkInForm.copy(
                    password = text
                ))
            }
        }
    )
}

private fun ignoreTextChangedFirst(text: String) {
}

/**
 * Only sets the flag; the pointer event and the scope are not read.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun AwaitPointerEventScope.onDeletePressedFirst(deleteIsFocused: MutableState<Boolean>, pointerEvent: PointerEvent) {
    deleteIsFocused.value = true
}

@OptIn(ExperimentalComposeUiApi::class)
private fun AwaitPointerEventScope.onDeleteReleasedFirst(deleteIsFocused: MutableState<Boolean>, pointerEvent: PointerEvent) {
    deleteIsFocused.value = false
}

private fun onPasswordTextChangedFirst(
    onFormChange: ((CheckInForm) -> Unit)?,
    checkInForm: CheckInForm,
    text: String
) {
    onFormChange?.invoke(checkInForm.copy(password = text))
}

/**
 * Builds the same password field as PasswordTypeFieldFirst, with the same arguments and callbacks.
 */
@Composable
private fun PasswordTypeFieldSecond(
    checkInForm: CheckInForm,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester?>,
    onFormChange: ((CheckInForm) -> Unit)?,
    passwordIsFocused: MutableState<Boolean>
) {
    ManualFormCustomTextField(
        value = checkInForm.password,
        placeholder = stringResource(resource = MR.strings.checkins_device_manual_password_na),
        readOnly = !enabled,
        onFocusChanged = remember {
            { focused -> passwordIsFocused.value = focused.isFocused }
        },
        focusRequester = passwordFocus.value,
        onValueChange = remember(onFormChange, checkInForm) {
            { text ->
                onFormChange?.invoke(checkInForm.copy(
                    password = text
                ))
            }
        }
    )
}

private fun ignoreTextChangedSecond(text: String) {
}

@OptIn(ExperimentalComposeUiApi::class)
private fun AwaitPointerEventScope.onDeletePressedSecond(deleteIsFocused: MutableState<Boolean>, pointerEvent: PointerEvent) {
    deleteIsFocused.value = true
}

@OptIn(ExperimentalComposeUiApi::class)
private fun AwaitPointerEventScope.onDeleteReleasedSecond(deleteIsFocused: MutableState<Boolean>, pointerEvent: PointerEvent) {
    deleteIsFocused.value = false
}

private fun onPasswordTextChangedSecond(
    onFormChange: ((CheckInForm) -> Unit)?,
    checkInForm: CheckInForm,
    text: String
) {
    onFormChange?.invoke(checkInForm.copy(password = text))
}

// Lays out the "other" row of the button selector: an icon and a label, followed either by
// one selection button per option (button mode) or by a free-text field inside a surface.
@Composable
private fun CheckInFormButtonSelectorContent(
    buttonMode: Boolean,
    optionsButtonMode: List<StringItem>,
    isFocused: MutableState<Boolean>,
    moreDetailsIsFocused: Boolean,
    otherText: String,
    otherValue: MutableState<String>,
    enabled: Boolean,
    onFocus: (focused: Boolean) -> Unit,
    onDeviceChange: (value: String) -> Unit,
    toggle: MutableState<Boolean>,
    otherPlaceHolder: String,
    nextFieldFocused: FocusRequester,
    focusManager: FocusManager,
    otherFocusRequester: MutableState<FocusRequester>
) {
    // Button mode is indented 24 dp with a fixed 112 dp label column; text mode is indented 52 dp
    // with a free-width label.
    if (buttonMode) {
        Row(
            modifier = Modifier
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = svgResource("icons/otherRow.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight,
                )
            }

            Column(
                modifier = Modifier
                    .padding(start = 26.dp, end = 20.dp)
                    .width(112.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = otherText,
                    color = if (isFocused.value || moreDetailsIsFocused) Color(0xFF626FF5) else Color(
                        0xFF434343
                    ),
                    fontSize = 15.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 18.sp
                )
            }

            optionsButtonMode.forEachIndexed { index, item ->
                Column(
                    modifier = Modifier
                        .padding(end = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Picking an option closes the content, records the choice as otherValue and
                    // reports it; only the first option receives brandFirst.
                    ButtonSelection(
                        item = item,
                        selectedItem = otherValue.value,
                        enabled = enabled,
                        brandFirst = index == 0,
                        focused = !moreDetailsIsFocused,
                        onFocusChanged = remember(onFocus) {
                            { focused -> onFocus(focused); isFocused.value = focused; }
                        },
                        onSelect = remember(onDeviceChange) {
                            { value ->
                                toggle.value = false
                                otherValue.value = value
                                onDeviceChange(value)
                            }
                        })
                }
            }
        }
    } else {
        Row(
            modifier = Modifier
                .padding(top = 19.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 52.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = svgResource("icons/otherRow.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight,
                )
            }

            Column(
                modifier = Modifier
                    .padding(start = 33.dp, end = 21.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = otherText,
                    color = if (isFocused.value || moreDetailsIsFocused) Color(0xFF626FF5) else Color(
                        0xFF434343
                    ),
                    fontSize = 15.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 18.sp
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The 65 dp end padding keeps the text field's surface away from the right edge.
                Surface(
                    modifier = Modifier
                        .padding(end = 65.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    checkInFormButtonSelectorOtherField(
                        otherValue = otherValue,
                        otherPlaceHolder = otherPlaceHolder,
                        enabled = enabled,
                        nextFieldFocused = nextFieldFocused,
                        focusManager = focusManager,
                        onDeviceChange = onDeviceChange,
                        otherFocusRequester = otherFocusRequester
                    )
                }
            }
        }
    }
}

/**
 * Checkbox variant with plain string rows; it applies None and Other rules to the titles
 * themselves and reports the full list after every click.
 */
@Composable
fun MultipleSelector(
    values: List<String>,
    otherCaption: StringItem,
    firstRow: List<String>,
    secondRow: List<String>,
    showOtherInFirstRow: Boolean,
    showOtherInSecondRow: Boolean,
    enabled: Boolean,
    onOptionSelected: (List<String>) -> Unit,
) {
    val isFocused = remember { mutableStateOf(false) }
    // Copied from values once; displaySelector mutates this list in place.
    val selectedValues = remember { mutableStateOf(values.toMutableList()) }
    // Starts open when Other is among the starting values.
    val toggle = remember { mutableStateOf(selectedValues.value.contains(otherCaption.id)) }

    // "None" excludes every other choice; picking anything else drops "None"
    fun displaySelector(value: String) {
        // Trace: [Case] then None gives a cleared list and then [None]; [None] then Case drops
        // None and adds Case; [None] then None again clears and re-adds None, so clicking None
        // does not turn it off.
        if (value == "None") {
            toggle.value = false
            selectedValues.value.removeAll(selectedValues.value)
        } else {
            selectedValues.value.remove("None")
        }
        // Clicking a selected value removes it and recomputes toggle from whether Other is still
        // selected; adding a value leaves toggle as set by the caller.
        if (selectedValues.value.contains(value)) {
            selectedValues.value.remove(value)
            toggle.value = selectedValues.value.contains(otherCaption.id)
        } else {
            selectedValues.value.add(value)
        }
        // The same list instance is passed every time, so a caller that keeps it sees later clicks
        // change it.
        onOptionSelected(selectedValues.value)
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            firstRow.forEach { valueOption ->
                CheckBox(
                    title = valueOption,
                    checked = selectedValues.value.contains(valueOption),
                    disabled = !enabled,
                    onFocus = { isFocused.value = it },
                    onSelected = { displaySelector(it) },
                )
            }
            if (showOtherInFirstRow) {
                // toggle is set from the value CheckBox passes back before displaySelector runs:
                // true when that value was not selected yet.
                CheckBox(
                    title = otherCaption.id,
                    checked = toggle.value,
                    disabled = !enabled,
                    onFocus = { isFocused.value = it },
                    onSelected = {
                        toggle.value = !selectedValues.value.contains(it)
                        displaySelector(it)
                    },
                )
            }
        }

        // The second row is always composed, and stays empty when secondRow is empty and Other is
        // not shown there.
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            secondRow.forEach { valueOption ->
                CheckBox(
                    title = valueOption,
                    checked = selectedValues.value.contains(valueOption),
                    disabled = !enabled,
                    onFocus = { isFocused.value = it },
                    onSelected = { displaySelector(it) },
                )
            }
            if (showOtherInSecondRow) {
                CheckBox(
                    title = otherCaption.id,
                    checked = toggle.value,
                    disabled = !enabled,
                    onFocus = { isFocused.value = it },
                    onSelected = {
                        toggle.value = !selectedValues.value.contains(it)
                        displaySelector(it)
                    },
                )
            }
        }
    }
}

    // Row for the "other" option of the multiple selector: an icon, a text label
    // and a rounded surface that holds the free-text field.
    @Composable
    private fun multipleSelectorLambda(
        isFocused: MutableState<Boolean>,
        otherText: String,
        enabled: Boolean,
        otherValue: String,
        otherPlaceHolder: String,
        nextFieldFocused: FocusRequester,
        onCommentChange: (String) -> Unit,
        otherFocusRequester: MutableState<FocusRequester>
    ) {
        // 19 dp top padding separates this row from the buttons above it.
        Row(
            modifier = Modifier.padding(top = 19.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Column(
                modifier = Modifier.padding(start = 24.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = svgResource("icons/otherRow.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight
                )
            }
            Column(
                modifier = Modifier.padding(start = 19.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    text = otherText,
                    color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.padding(start = 43.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // The field receives the same isFocused holder that colours the label beside
                    // it, along with its requester and the callbacks.
                    multipleSelectorOtherInput(
                        enabled = enabled,
                        otherValue = otherValue,
                        otherPlaceHolder = otherPlaceHolder,
                        nextFieldFocused = nextFieldFocused,
                        onCommentChange = onCommentChange,
                        otherFocusRequester = otherFocusRequester,
                        isFocused = isFocused
                    )
                }
            }

        }
    }
