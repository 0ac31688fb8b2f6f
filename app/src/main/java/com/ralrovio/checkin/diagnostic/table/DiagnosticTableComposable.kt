/*
 * Draws the diagnostic batch screen as composable extensions on DiagnosticTableComponent.Model.
 * The screen has a header with the credit card and search bar, the batch table with its filters,
 * row cells and status dropdown, and a footer. Over it sit the grade editor, the credit purchase
 * popups, and the Wi-Fi, drivers and factory-reset alerts. Component state comes in once through
 * subscribeAsState; the resulting State object is handed down, and helpers read it with
 * diagnosticTableState, so each of them recomposes on its own when the value changes. User actions
 * leave only through Model callbacks such as onSearchBatch, onChangeStatus, onCreditsChange or
 * onSetWifi, and the component is expected to send back new state. Locally the code keeps UI flags
 * (open dropdowns, hover, focus) and draft Wi-Fi fields. Grade editing rests on
 * setUpdatingDeviceGrade: the stored id selects the one grade cell shown in edit mode, and clicks
 * outside the cells reset it to 0.
 */
package com.ralrovio.checkin.diagnostic.table

import androidx.compose.ui.graphics.Shape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.ui.focus.focusRequester
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.adcentral.localization.two.AR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.skeletons.TableSkeletonComposable
import com.ralrovio.checkin.base.uiControls.AlertContentComposable
import com.ralrovio.checkin.base.uiControls.appleDriversInstalledAlert
import com.ralrovio.checkin.base.uiControls.appleDriversNotInstalledAlert
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.TableComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.model.TableButtonAdd
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch
import androidx.compose.material.Surface
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.base.formatLongV2
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.base.compose.DropdownMenuUI
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.TextFieldDefaults
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import dev.icerock.moko.resources.compose.painterResource
import com.ralrovio.checkin.base.uiControls.DateFilterDropDown
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.StatusFilterDropDown
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency
import androidx.compose.ui.draw.alpha
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.uiControls.marqueeText
import androidx.compose.ui.text.input.KeyboardType
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.ThemeButton

/**
 * Root of the screen. It picks the skeleton or the full table from state.loading, stacks overlays
 * and popups over the table in a Box, and adds the alerts. The factory-reset and Wi-Fi alerts sit
 * outside the loading check, so they can appear over the skeleton too.
 */
@Composable
@Suppress("LongMethod")
fun DiagnosticTableComponent.Model.DiagnosticTableComposable() {
    // The State object is kept apart from the delegated value so it can be passed to child
    // composables, which read .value themselves and recompose independently of this body.
    val stateDelegate = this.state.subscribeAsState()
    val state by stateDelegate
    // Reassigned from the batch count on every non-loading recomposition, so its remembered value
    // only carries that last count test into the overlay column.
    var showRocket by remember { mutableStateOf(false) }
    // Local flag for the grade editor card: the table's onEditGrade flips it and a click on the
    // background clears it.
    var showEditGrade by remember { mutableStateOf(false) }
    // One source shared by the background click, the grade card click and gradeCard's focusable
    // column; with indication = null these clicks draw no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val showDateContent = mutableStateOf(true)
    val showStatusContent = mutableStateOf(true)
    // Scope tied to this composition, used to run the driver callbacks from the alert's plain
    // click handlers; coroutines still running are cancelled when the screen leaves the
    // composition.
    val coroutineScope = rememberCoroutineScope()
    // Local flag for the success alert that follows a driver install; it never goes through the
    // component state.
    val showDriversInstalledSuccess = remember { mutableStateOf(false) }
    // Draft Wi-Fi values seeded from the component state only on first composition, so later
    // changes to state.wifiSsid or state.wifiPassword do not reach them. continueWithoutWifi
    // copies the stored values back on Cancel.
    val wifiSsid = remember { mutableStateOf(state.wifiSsid) }
    val wifiPassword = remember { mutableStateOf(state.wifiPassword) }

    // While loading, the skeleton replaces the table and every overlay inside this branch,
    // including the drivers alerts.
    if (state.loading) {
        TableSkeletonComposable()
    } else {
        // The rocket placeholder is shown while there are only a few batches
        showRocket = state.deviceBatches.size <= 4
        // Children are drawn in order, so the rocket column, the grade card and the two popups lie
        // over the main column. A click that no child consumes lands here and closes the grade
        // editor. It also resets the updating grade id to 0, so no grade cell stays in edit mode.
        Box(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        showDateContent.value = false
                        showStatusContent.value = false
                        showEditGrade = false
                        setUpdatingDeviceGrade(0)
                    },
                ),
        ) {
            // Header, table and footer. The header takes its natural height, and the rest is split
            // by weight 9 to 1: with 500dp left, the table row gets 450dp and the footer 50dp.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // Title block, credit card and search bar, spread across the width with
                // SpaceBetween; padding keeps them off the window edges.
                Row(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 200.dp)
                        .fillMaxWidth()
                        .padding(start = 50.dp, top = 45.dp, end = 36.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Fixed 360dp width, the same as the credit column, so both blocks keep their
                    // size however long the translated title is.
                    Column(
                        modifier = Modifier.width(360.dp),
                    ) {
                        Row(
                            modifier = Modifier.padding(
                                bottom = 5.dp,
                            ),
                        ) {
                            Text(
                                text = stringResource(MR.strings.diagnostic_table_processed),
                                color = Color(0xFF434343),
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = Roboto.bold,
                            )
                        }
                        Row {
                            Text(
                                text = stringResource(MR.strings.diagnostic_table_processed_subtitle),
                                color = Color(0xFF777777),
                                fontSize = 20.sp,
                                fontFamily = Roboto.light,
                                fontWeight = FontWeight(400),
                                lineHeight = 25.sp,
                            )
                        }
                    }
                    // The card passes the negation of showCreditsModal to onCreditsClick, so a
                    // click asks to open the credits popup while it is closed (false becomes true)
                    // and to close it while it is open.
                    Column(
                        modifier = Modifier.width(360.dp),
                        horizontalAlignment = Alignment.End,
                    ) {
                        Row {
                            Column {
                                diagnosticCreditComposable(
                                    currentCredits = state.actualDiagnosticCredits,
                                    onCLick = {
                                        onCreditsClick(!state.showCreditsModal)
                                    },
                                )
                            }
                            // 21dp gap, then a 56dp-high column whose 9dp top and bottom padding
                            // leaves 38dp for the vertical divider.
                            Spacer(modifier = Modifier.width(21.dp))
                            Column(
                                modifier = Modifier
                                    .height(56.dp)
                                    .padding(top = 9.dp, bottom = 9.dp),
                            ) {
                                VerticalDividerUI()
                            }
                        }
                    }
                    Column {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The 290dp end padding keeps the 439dp search bar away from the
                            // right-hand edge of the header.
                            Column(
                                modifier = Modifier.padding(end = 290.dp),
                            ) {
                                // The trailing lambda gets the text typed in the bar and forwards
                                // it to onSearchBatch; onClearFilter is a separate callback for
                                // clearing.
                                SearchBarComposable(
                                    width = 439.dp,
                                    placeholder = stringResource(MR.strings.diagnostic_table_search),
                                    onClearFilter = { onClearFilter() },
                                ) {
                                    onSearchBatch(it)
                                }
                            }
                        }
                    }
                }
                // The table takes 9 of the 10 weight shares left under the header; it has side
                // padding and no bottom padding, so it meets the footer directly.
                Row(
                    modifier = Modifier
                        .weight(9f)
                        .fillMaxWidth()
                        .padding(start = 50.dp, top = 40.dp, end = 50.dp, bottom = 0.dp),
                ) {
                    // Rows are sorted newest first by the raw created value on every
                    // recomposition, into a new list; batches with equal created values keep their
                    // incoming order because the sort is stable. A row click opens the batch by
                    // id, and the trailing lambda draws each row's cells through OnGetRow.
                    TableComposable(
                        columns = state.columns,
                        data = state.deviceBatches.sortedByDescending { it.created },
                        buttonAdd = TableButtonAdd(
                            stringResource(MR.strings.diagnostic_table_table_add),
                            { onAddDiagnostic() },
                            "images/package.png",
                        ),
                        onRowClick = { _, batch ->
                            onOpenBatch(batch.id)
                        },
                        showEditGrade = true,
                        onEditGrade = {
                            showEditGrade = !showEditGrade
                        },
                        // The ticked batches' reports are printed; the filters sit in the toolbar.
                        showCheckbox = true,
                        onPrint = { onPrintClicked(this@DiagnosticTableComposable, it) },
                        filterSection = { DiagnosticTableFilters(this@DiagnosticTableComposable, stateDelegate) },
                        onFetchMoreItems = {
                            onFetchMoreItems()
                        },
                    ) { _, batch ->
                        OnGetRow(batch, this@DiagnosticTableComposable)
                    }
                }
                // Footer row with weight 1, centred vertically; DiagnosticTableFooter fills it.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DiagnosticTableFooter(
                        Alignment.CenterVertically,
                        Modifier.fillMaxSize(),
                    )
                }
            }
            // Overlay column pinned to the bottom end of the Box, drawn above the main column, so
            // the rocket art sits over the table's lower right corner.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.End,
            ) {
                // The test uses the batch count computed above: with 3 batches the 350dp rocket
                // and its two lines of text appear; with 5 batches only the 120dp mini rocket is
                // drawn.
                if (showRocket) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(end = 50.dp, bottom = 10.dp),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        Box {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.End,
                            ) {
                                Image(
                                    bitmap = imageResource("images/rocket2.png"),
                                    contentDescription = "trust",
                                    modifier = Modifier.height(350.dp),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                            // A second column of the same 350dp height lies over the image; bottom
                            // alignment with 130dp bottom and 154dp end padding puts the text
                            // inside the picture's lower area.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(350.dp)
                                    .padding(end = 154.dp, bottom = 130.dp),
                                verticalArrangement = Arrangement.Bottom,
                                horizontalAlignment = Alignment.End,
                            ) {
                                Row {
                                    Text(
                                        text = stringResource(MR.strings.rocket_lets_get_started),
                                        color = Color(0xFF626FF5),
                                        fontSize = 22.sp,
                                        lineHeight = 29.sp,
                                        fontWeight = FontWeight.W600,
                                        fontFamily = Roboto.regular,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                Row {
                                    Text(
                                        text = stringResource(MR.strings.rocket_create_your_batches),
                                        color = Color(0xFF999999),
                                        fontSize = 22.sp,
                                        lineHeight = 29.sp,
                                        fontWeight = FontWeight.W500,
                                        fontFamily = Roboto.regular,
                                        overflow = TextOverflow.Ellipsis,
                                        textAlign = TextAlign.End,
                                    )
                                }
                            }
                        }
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        Image(
                            bitmap = imageResource("images/mini-rocket.png"),
                            contentDescription = "rocket",
                            modifier = Modifier.size(120.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
            // Shown while showEditGrade is true, offset 100dp right and 220dp down from the Box's
            // top start. Its click handler consumes clicks inside the card, so they never reach
            // the background click that would close it. Instead, focus moves to the card's column,
            // which takes it from any grade field and lets that field's blur logic run, and the
            // updating grade id is reset to 0.
            if (showEditGrade) {
                // Remembered inside the if, so each opening of the card creates a fresh requester;
                // gradeCard attaches it to its column, which is what the card's click focuses.
                val focusRequester = remember { mutableStateOf(FocusRequester()) }
                Card(
                    shape = RoundedCornerShape(20.dp),
                    elevation = 10.dp,
                    backgroundColor = Color.White,
                    contentColor = Color.White,
                    modifier = Modifier
                        .width(630.dp)
                        .offset(100.dp, 220.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                focusRequester.value.requestFocus()
                                setUpdatingDeviceGrade(0)
                            },
                        ),
                ) {
                    gradeCard(focusRequester, interactionSource, this@DiagnosticTableComposable, stateDelegate)
                }
            }
            // onDismissRequest does nothing, so the credits popup stays open until
            // state.showCreditsModal turns false. It opens and closes through onCreditsClick. It is as
            // wide as the credit card (488dp) and its 25dp margins, which PopupUI would cut off.
            PopupUI(
                visible = state.showCreditsModal,
                onDismissRequest = {},
                width = 538.dp,
                height = 488.dp,
            ) {
                creditsPopupContent(this@DiagnosticTableComposable, stateDelegate)
            }
            // Shown while showSucceedSubmit is true; its only exit is the button in
            // diagnosticCreditSubmit, which calls onCloseCreditsModal, because onDismissRequest
            // does nothing.
            PopupUI(
                visible = state.showSucceedSubmit,
                onDismissRequest = {},
                width = 300.dp,
                height = 438.dp,
            ) {
                submitCreditsPopup(this@DiagnosticTableComposable)
            }
        }
        // Both choices run in the composition's scope. The local success alert is raised only
        // after onInstallDrivers returns, so skipping never shows it and an install that throws
        // leaves it hidden.
        if (state.showDriversNotInstalled) {
            appleDriversNotInstalledAlert(
                onSkip = {
                    coroutineScope.launch {
                        onSkipInstallDrivers()
                    }
                },
                onContinue = {
                    coroutineScope.launch {
                        onInstallDrivers()
                        showDriversInstalledSuccess.value = true
                    }
                },
            )
        }
        // Closing the success alert only resets the local flag; it does not touch the component's
        // drivers state.
        if (showDriversInstalledSuccess.value) {
            appleDriversInstalledAlert(onContinue = { showDriversInstalledSuccess.value = false })
        }
    }
    // Only the Continue action does anything: it calls onHideFactoryResetResult, and the alert
    // stays until the component turns showFactoryResetResult false.
    if (state.showFactoryResetResult) {
        AlertContentComposable(
            iconPath = "images/success.png",
            title = stringResource(MR.strings.diagnostic_android_test_erase_modal_success_alert_title),
            description = stringResource(MR.strings.diagnostic_android_test_erase_modal_success_alert_description),
            skipText = "",
            onSkip = {},
            continueText = stringResource(MR.strings.diagnostic_android_test_erase_modal_success_alert_continue),
            onContinue = {
                onHideFactoryResetResult()
            },
            showContinue = true,
            showSkip = true,
            maxHeight = 255.dp,
            maxWidth = 535.dp,
            continueButtonWidth = 210.dp,
            // As for the Wi-Fi popup: the shared defaults would push the title and Continue out.
            topPadding = 24.dp,
            spaceBetweenIconAndTitle = 16.dp,
            spaceBetweenTitleAndTopButtons = 16.dp,
            spaceBetweenButtonAndSkipButton = 16.dp,
        ) {}
    }

    // Save stays disabled until both drafts are non-empty: SSID "home" with an empty password
    // keeps it off. Save hands the drafts to onSetWifi with true; Cancel restores the drafts and
    // calls onContinueWithoutWifi. When the component flags a wrong SSID or password, the popup
    // grows from 565dp to 585dp to fit the error state of the password field.
    if (state.showInputWifiAlert) {
        AlertContentComposable(
            iconPath = "images/wifi.png",
            title = stringResource(AR.strings.skip_wifi_connection_set_up),
            description = stringResource(AR.strings.please_provide_your_wifi_network_information),
            skipText = stringResource(MR.strings.cancel),
            onSkip = {
                continueWithoutWifi(wifiSsid, wifiPassword, stateDelegate)
            },
            continueText = stringResource(MR.strings.save),
            onContinue = {
                onSetWifi(wifiSsid.value, wifiPassword.value, true)
            },
            allowContinue = wifiSsid.value.isNotEmpty() && wifiPassword.value.isNotEmpty(),
            showContinue = true,
            maxHeight = if (state.wrongWifiSsidOrWifiPassword) 585.dp else 565.dp,
            maxWidth = 505.dp,
            continueButtonWidth = 210.dp,
            showSkip = true,
            // The shared alert's default spacings (90/170/170dp) would push the fields and buttons
            // below the popup's edge.
            topPadding = 40.dp,
            spaceBetweenIconAndTitle = 24.dp,
            spaceBetweenTitleAndTopButtons = 24.dp,
            spaceBetweenButtonAndSkipButton = 24.dp,
        ) {
            // The body edits the drafts in place, and the password field reads the
            // wrong-credentials flag from the state value passed here.
            wifiAlertContent(wifiSsid, wifiPassword, state)
        }
    }
}

// Footer row: a rounded surface showing the state content, followed by the Wi-Fi settings button.
@Composable
fun DiagnosticTableComponent.Model.DiagnosticTableFooter(verticalAlignment: Alignment.Vertical, modifier: Modifier) {
    // Its own subscription, so the footer recomposes when the batch total or Wi-Fi flags change,
    // even if the parent does not.
    val model by state.subscribeAsState()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = verticalAlignment,
    ) {
        // 79dp start padding lines the badge up under the table's content; the Column only wraps
        // the Surface.
        Column(
            modifier = Modifier.padding(start = 79.dp, end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Surface colour and content colour are the same; the badge text sets white itself, so
            // it stays readable.
            Surface(
                shape = RoundedCornerShape(9.dp),
                contentColor = Color(0xFF818CF7),
                color = Color(0xFF818CF7),
            ) {
                DiagnosticTableFooterContent(model)
            }
        }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Dark grey when Wi-Fi settings already exist and yellow when none are stored yet;
            // wifiSettingsEnabled decides whether the button can be pressed at all.
            BorderButton(
                modifier = Modifier
                    .padding(5.dp)
                    .width(165.dp)
                    .height(38.dp),
                title = stringResource(AR.strings.wifi_set_up),
                onClick = { onShowWifiSettings() },
                shape = RoundedCornerShape(8.dp),
                customColors = CustomColors(
                    textColor = Color.White,
                    background = if (model.wifiSettingsExist) Color(0xFF434343) else Color(0xFFFFC900),
                    fontFamily = Roboto.regular,
                    fontSize = 17.sp,
                    lineHeight = 26.sp,
                ),
                enabled = model.wifiSettingsEnabled,
            )
            // Opens the Android screen that erases a connected Android phone.
            BorderButton(
                modifier = Modifier
                    .padding(5.dp)
                    .width(215.dp)
                    .height(38.dp),
                title = "Android data erasure",
                onClick = { onOpenAndroidDataErasure() },
                shape = RoundedCornerShape(8.dp),
                customColors = CustomColors(
                    textColor = Color.White,
                    background = Color(0xFF434343),
                    fontFamily = Roboto.regular,
                    fontSize = 17.sp,
                    lineHeight = 26.sp,
                ),
            )
        }
    }
}

// Lays out one row of the diagnostic table: the PO number, vendor, tested and
// purchased counts, AdCoins, the created date and the status picker.
@Composable
internal fun OnGetRow(row: DeviceBatch, model: DiagnosticTableComponent.Model) = with(model) {
    // Each row subscribes to the state on its own, so a change to the status list recomposes the
    // rows' pickers. The body runs inside with(model), so callbacks such as onChangeStatus and
    // onPrintLabel resolve on the model.
    val state by state.subscribeAsState()
    // Copied once so the two halves of the tested/purchased cell read the same values in this
    // composition.
    val testedNumber = row.testedNumber
    val purchasedNumber = row.purchasedNumber
    // Each cell has a fixed width, the same as its column's; all six add up to 1000.dp, so they fit
    // beside the selection column.
    Column(modifier = Modifier.width(150.dp)) {
        // Upper-casing applies to the display only; the batch keeps its own PO number.
        Text(
            row.poNumber.uppercase(),
            color = Color(0xFF434343),
            fontSize = 17.sp,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis
        )
    }

    Column(modifier = Modifier.width(150.dp)) {
        Text(
            row.vendorName,
            color = Color(0xFF434343),
            fontSize = 17.sp,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis
        )
    }

    // Tested and purchased counts are two Texts side by side, centred in the 120dp cell: 3 tested
    // of 10 purchased shows "3 / 10".
    Column(modifier = Modifier.width(120.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            Column(

            ) {
                Text(
                    testedNumber.toString(),
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontFamily = Roboto.regular,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Column {
                Text(
                    " / $purchasedNumber",
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontFamily = Roboto.regular,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

    }


    // Credits spent on the batch, centred in its 130dp cell with a fixed text suffix.
    Column(modifier = Modifier.width(130.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                "${row.adCoinsUsed} AdCoins",
                color = Color(0xFF434343),
                fontSize = 17.sp,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )
        }

    }

    // The date is formatted for display with formatLongV2; the table's newest-first sort used the
    // raw created value.
    Column(modifier = Modifier.width(230.dp)) {
        Text(
            row.created.formatLongV2(),
            color = Color(0xFF434343),
            fontSize = 17.sp,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis
        )
    }

    // The batch's status is looked up by statusId in the loaded list. If it is missing, the picker
    // shows the first status without changing the batch: with statuses 1 and 2 and a row statusId
    // of 7, status 1 is shown.
    Column(modifier = Modifier.width(220.dp)) {
        val status: BatchStatus? = state.statuses.firstOrNull { it.id == row.statusId }
        // With no statuses loaded, the picker is not drawn. The 220.dp column still keeps its
        // width, so the cells after it do not shift.
        if (state.statuses.isNotEmpty()) {
            // Picking an entry changes this row's status through onChangeStatus(row, it). Update,
            // delete and create act on the status list itself, which every row shares.
            BatchStatusDDL(
                status = status ?: state.statuses.first(),
                statuses = state.statuses,
                onClick = { onChangeStatus(row, it) },
                onUpdateStatus = { onUpdateStatus(it) },
                onDeleteStatus = { onDeleteStatus(it) },
                onCreateStatus = {
                    onCreateStatus()
                },
                statusList = state.statuses
            )
        }
    }

    // The batch's label (the one its last hand-entered device printed), printed again.
    IconButtonUI(onClick = { onPrintLabel(row.id) }, icon = "icons/label.svg", description = "Print label", size = 30.dp)
}

/**
 * Status picker for one row: a button showing the current status, a dropdown of all statuses, and
 * the edit modal in BatchCustomizeStatus. Three remembered flags link them: open expands the
 * dropdown, openUpdateModal shows the modal, and dropDownDismissed records that the menu was just
 * closed by a dismiss.
 */
@Composable
fun BatchStatusDDL(
    status: BatchStatus,
    statuses: List<BatchStatus>,
    onClick: (BatchStatus) -> Unit,
    onUpdateStatus: (BatchStatus) -> Unit,
    onDeleteStatus: (Int) -> Unit,
    onCreateStatus: () -> Unit,
    statusList: List<BatchStatus>
) {
    // Expands the dropdown, flips the arrow in BatchStatusDDLContent and is passed negated to
    // StatusButton as isStatic.
    val open = remember {
        mutableStateOf(false)
    }
    // Set by the Edit button inside the dropdown; BatchCustomizeStatus shows its modal while it is
    // true.
    val openUpdateModal = remember {
        mutableStateOf(false)
    }
    // Set only by dropDownClose and cleared by every toggle, so it lives for one button tap at
    // most.
    val dropDownDismissed = remember {
        mutableStateOf(false)
    }

    // A tap right after the menu was dismissed keeps it closed and only resets the flag.
    val dropDownToggle = remember {
        {
            if (dropDownDismissed.value) {
                open.value = false
                dropDownDismissed.value = false
            } else {
                open.value = true
                dropDownDismissed.value = false
            }
        }
    }

    // The button's content shows the current status and the open or closed arrow; a tap runs
    // dropDownToggle.
    StatusButton(isStatic = !open.value, toggle = dropDownToggle) {
        BatchStatusDDLContent(open, status)
    }

    // Runs as the menu's onDismissRequest. When that dismiss comes from a tap on the status
    // button, the flag makes the following toggle leave the menu closed instead of opening it
    // again at once.
    val dropDownClose = remember {
        {
            open.value = false
            dropDownDismissed.value = true
        }
    }

    // The dropdown lists every status with the Edit button under it; picking an entry or pressing
    // Edit changes open and openUpdateModal directly.
    DropdownMenuUI(expanded = open.value, onDismissRequest = dropDownClose) {
        batchStatusDDLContent(statuses, status, onClick, open, openUpdateModal)
    }

    // Passed to BatchCustomizeStatus as its way back: the modal closes and the dropdown opens
    // again, so the user returns to the list they came from.
    val openUpdate = remember {
        {
            openUpdateModal.value = false
            open.value = true
        }
    }

    // Keyed on the incoming callbacks: each wrapper is rebuilt only when the caller passes a new
    // lambda, and it forwards its argument unchanged.
    val updateStatusHandler = remember(onUpdateStatus) {
        { it: BatchStatus ->
            onUpdateStatus(it)
        }
    }

    val deleteStatusHandler = remember(onDeleteStatus) {
        { it: Int ->
            onDeleteStatus(it)
        }
    }

    val createStatusHandler = remember(onCreateStatus) {
        { onCreateStatus() }
    }


    // The modal receives the status list for its edits together with the current status and the
    // three wrapped callbacks.
    BatchCustomizeStatus(
        openUpdateModal,
        status,
        openUpdate,
        updateStatusHandler,
        deleteStatusHandler,
        createStatusHandler,
        statusList
    )
}

// Button that adds a device grade; its border colour follows hover and focus.
@Composable
fun ButtonAddGrade(onAddDeviceGrade: () -> Unit) {
    // Holds the border colour. It starts grey; pointer Enter sets half-transparent blue (alpha
    // 127), gaining focus a stronger blue (alpha 195), and Exit or focus loss transparent. So the
    // grey shows only until the first pointer or focus event.
    var backgroundHue by remember { mutableStateOf(Color(0xFFC1C1C1)) }
    var isFocused by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .width(90.dp)
            .padding(5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The 26dp surface carries hover, focus and click handling; a click calls onAddDeviceGrade
        // directly, with the default ripple.
        Surface(
            modifier = Modifier
                .height(26.dp)
                .onPointerEvent(PointerEventType.Enter) { backgroundHue = Color(75, 130, 203, 127) }
                .onPointerEvent(PointerEventType.Exit) { isFocused = false ; backgroundHue = Color.Transparent }
                .onFocusChanged { backgroundHue = if( it.hasFocus) Color(75, 130, 203, 195) else Color.Transparent}
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable { onAddDeviceGrade() },
            shape = RoundedCornerShape(6.dp),
            border = BorderStroke(1.dp, backgroundHue),
            color = Color(0xFFF6F6F6),
            contentColor = Color(0xFF434343),
            elevation = 0.dp
        ) {
            Text(text = "Add Grade", style = MaterialTheme.typography.subtitle1,
                modifier = Modifier.padding(5.dp))
        }
    }
}

// Clickable credit card: hover-driven focus state, pointer handlers,
// colours that depend on the credit count, and the card's content.
@Composable
fun diagnosticCreditComposable(
    onlyRead: Boolean = false,
    currentCredits: Int,
    cardHeight: Dp = 56.dp,
    cardWidth: Dp = 120.dp,
    onCLick: () -> Unit,
) {

    // isFocused is hover over the whole card and is never set while onlyRead is true; it also
    // expands the empty DropdownMenu in the content. creditsFocused is hover over the value column
    // alone and switches the number to a marquee.
    val isFocused = remember { mutableStateOf(false) }
    val creditsFocused = remember { mutableStateOf(false) }

    // Define the colours, icons, and texts based on the focused state
    val borderColor = if (currentCredits > 0) Color(0xFF626FF5) else  Color(0xFFFF6655)
    // Hover colours apply only when the card is not read-only. With 0 credits and the card
    // hovered, the background is red and the text white; with 12 credits and no hover, the
    // background is white and the text purple.
    val creditsTextColor = if (isFocused.value && !onlyRead) Color.White else Color(0xFF626FF5)
    val zeroCreditsTextColor = if (isFocused.value && !onlyRead) Color.White else Color(0xFFFF6655)

    val backgroundColor = if (isFocused.value && !onlyRead) Color(0xFF626FF5) else Color.White
    val zeroBackgroundColor = if (isFocused.value && !onlyRead) Color(0xFFFF6655) else Color.White
    // The test is currentCredits > 0, so a negative balance gets the red icon and red border just
    // as 0 does.
    val icon = if (currentCredits > 0) "icons/adcoin-purple.svg" else "icons/adcoin-red.svg"
    val interactionSource = remember { MutableInteractionSource() }
    val creditsText = currentCredits.toString()



    // Picks the purple-based or red-based background by the same credit test as the border and
    // icon, so all of them switch together at 0.
    val backgroundColourAvailRemaining =  if (currentCredits > 0) backgroundColor else zeroBackgroundColor

    // A read-only card keeps the default pointer, ignores hover and has its click disabled, so
    // onCLick can only run when onlyRead is false.
    Card(
        modifier = Modifier
            .height(cardHeight)
            .width(cardWidth)
            .pointerHoverIcon(if (onlyRead) PointerIcon.Default else PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) {
                if (!onlyRead) isFocused.value = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                if (!onlyRead) isFocused.value = false
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !onlyRead,
            ) {
                if (!onlyRead) onCLick.invoke()
            },
        shape = RoundedCornerShape(25.dp),
        backgroundColor = backgroundColourAvailRemaining,
        // Use the computed borderColor
        border = BorderStroke(1.5.dp, borderColor),
        elevation = 8.dp
    ) {
       // Colours are resolved here and passed in; the content picks between the purple and red
       // text colour with the same credit test.
       diagnosticCreditComposableContent(
            isFocused,
            onlyRead,
            creditsFocused,
            currentCredits,
            creditsTextColor,
            zeroCreditsTextColor,
            creditsText,
            icon
        )
    }
}

/**
 * Orange purchase form. Header labels sit over a value row with icon, currency, current balance,
 * editable amount and per-credit price; below them come the total and the Cancel and Request
 * buttons. The amount field is controlled: typed text goes out through onCreditChange and shows
 * only when the caller passes it back as credit. Title and subtitle default to string resources
 * resolved at call time, and null hides them.
 */
@Composable
fun diagnosticCreditRequester(
    currentCredits: Int,
    credit: String,
    creditValue: String,
    totalValue: String,
    onCancel: () -> Unit,
    onRequest: (Int) -> Unit,
    validCredit: Boolean,
    currency: String,
    title: String? = stringResource(MR.strings.diagnostic_credit_purchase_amount),
    subtitle: String? = stringResource(MR.strings.diagnostic_credit_purchase_multiples),
    footerLegend: AnnotatedString? = null,
    onCreditChange: (String) -> Unit
) {
    // Tracks keyboard focus of the amount field, not hover: the dark legend strip below the value
    // row is shown only while the field has focus.
    val totalCostFocused = remember { mutableStateOf(false) }

    // Taller card when a footer legend is shown
    val height = if (footerLegend == null) 380.dp else 500.dp

    // A Surface alone lays its children over each other, each stretched to the whole card, so the
    // blocks below are stacked in a centred Column. The card is orange, so its white texts can be read.
    Surface(
        modifier = Modifier
            .padding(start = 25.dp, top = 20.dp, end = 25.dp, bottom = 20.dp)
            .width(488.dp)
            .height(height),
        shape = RoundedCornerShape(20.dp),
        color = Color(0xFFEF794A),
        contentColor = Color(0xFFF4F5F6)
    ) { Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Drawn only when a title is given; the 30dp top padding also makes the card's top margin.
        title?.let {
            Text(
                modifier = Modifier.padding(
                    top = 30.dp,
                    bottom = 5.dp,
                    start = 50.dp,
                    end = 40.dp
                ),
                text = it, fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 26.sp,
                color = Color.White,
                letterSpacing = 0.2.sp
            )
        }
        // The rule turns black when the amount typed was refused.
        subtitle?.let {
            // The subtitle carries the purchase rule and, like the price, uses its colour to show
            // validCredit.
            Text(
                modifier = Modifier.padding(
                    start = 50.dp,
                    end = 36.dp
                ),
                text = it, fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = if (validCredit) Color.White else Color.Black,
                letterSpacing = 0.2.sp
            )
        }

        // Header row: the blank 240dp cell and the three labels of 150dp, 160dp and 200dp use the
        // same widths as the value cells under them.
        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Empty header cell that keeps the width of the icon, currency and spacer below (240dp),
            // so the labels beside it sit over the value cells in the row below.
            Text(
                modifier = Modifier.size(240.dp, 20.dp),
                text = "",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            // 150dp wide, the same as the balance Text below, so the label is centred over the
            // number.
            Text(
                modifier = Modifier.size(150.dp, 20.dp),
                text = stringResource(MR.strings.diagnostic_credit_current),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Text(
                modifier = Modifier.size(160.dp, 20.dp),
                text = stringResource(MR.strings.diagnostic_credit_purchased),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Text(
                modifier = Modifier.size(200.dp, 20.dp),
                text = stringResource(MR.strings.diagnostic_credit_estimation),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
        }

        // Value row. Start-aligned, so its cells line up with the header cells only through their
        // fixed widths.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                modifier = Modifier
                    .padding(start = 60.dp)
                    .size(30.dp),
                painter = painterResource(MR.images.ic_diagnostic_credit),
                contentDescription = null,
            )
            Text(
                modifier = Modifier.width(100.dp),
                text = currency,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Spacer(modifier = Modifier.width(50.dp))
            // The balance is read-only here; only the next field can be edited.
            Text(
                modifier = Modifier.width(150.dp),
                text = "$currentCredits",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Spacer(modifier = Modifier.width(10.dp))
            // The field shows exactly the credit string it is given. Every change goes to
            // onCreditChange, so whether digits or other text are accepted depends on the caller.
            // Its focus changes drive totalCostFocused.
            BasicTextField(
                modifier = Modifier
                    .width(100.dp)
                    .padding(start = 20.dp, end = 20.dp)
                    .border(1.dp, Color.White, RoundedCornerShape(4.dp))
                    .onFocusChanged {
                        totalCostFocused.value = it.hasFocus
                    },
                value = credit,
                enabled = true,
                textStyle = TextStyle(
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    // A "0" stands in the field while it is empty.
                    Box(contentAlignment = Alignment.Center) {
                        // The placeholder Text is drawn under innerTextField, so the cursor stays
                        // visible while the "0" shows.
                        if (credit.isEmpty()) Text(
                            text = "0",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp
                        )
                        innerTextField()
                    }
                },
                onValueChange = {
                    onCreditChange(it)
                }
            )
            // Turns black when validCredit is false, as the rule above does.
            Text(
                modifier = Modifier.width(200.dp),
                text = creditValue,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = if (validCredit) Color.White else Color.Black,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }

        // Shown while the amount field has focus; it adds a 60dp strip to the Column, and the card
        // keeps its fixed height.
        if (totalCostFocused.value) {
            Surface(
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                    .width(488.dp)
                    .height(60.dp),
                shape = RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = 0.dp,
                    bottomStart = 20.dp,
                    bottomEnd = 20.dp
                ),
                color = Color(0xFF81371A)
            ) {
                Text(
                    modifier = Modifier.padding(
                        top = 8.dp,
                        bottom = 8.dp,
                        start = 25.dp,
                        end = 25.dp
                    ),
                    text = stringResource(MR.strings.diagnostic_credit_legend),
                    color = Color.White,
                    style = TextStyle(
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight.Medium,
                        fontSize = 12.sp
                    ),
                    textAlign = TextAlign.Justify
                )
            }
        }

        // The divider and the total, below the value row.
        Column(
            modifier = Modifier
                .height(50.dp),
            verticalArrangement = Arrangement.SpaceEvenly
        ) {
            // A 1dp white Surface used as a horizontal rule, 340dp wide.
            Surface(
                modifier = Modifier
                    .padding(start = 40.dp, end = 30.dp, bottom = 16.dp)
                    .width(340.dp)
                    .height(1.dp),
                shape = RectangleShape,
                color = Color.White
            ) {}

            // Label and total; the fixed widths and start paddings place the total under the price
            // column.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier
                        .padding(start = 80.dp, top = 4.dp)
                        .width(50.dp),
                    text = stringResource(MR.strings.diagnostic_credit_total),
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color.White
                )
                Text(
                    modifier = Modifier
                        .padding(start = 85.dp, top = 4.dp)
                        .width(150.dp),
                    text = totalValue,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    color = Color.White
                )
            }
        }

        // With a legend, the card was given the 500dp height, which leaves room for a second rule
        // and the small justified text.
        footerLegend?.let {
            Column(
                modifier = Modifier
                    .padding(top = 0.dp)
                    .padding(vertical = 16.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Surface(
                    modifier = Modifier
                        .padding(start = 40.dp, end = 30.dp, bottom = 16.dp)
                        .width(368.dp)
                        .height(1.dp),
                    shape = RectangleShape,
                    color = Color.White
                ) {}
                Text(
                    modifier = Modifier.padding(start = 50.dp, end = 50.dp),
                    text = footerLegend,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Medium,
                    fontSize = 10.sp,
                    color = Color.White,
                    textAlign = TextAlign.Justify
                )
            }
        }

        // Cancel is always enabled and calls onCancel; the orange fill and white outline make it
        // the secondary action.
        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ActionButton(
                label = stringResource(MR.strings.default_cancel),
                modifier = Modifier
                    .width(90.dp)
                    .height(45.dp),
                onClick = {
                    onCancel()
                },
                textStyle = TextStyle(
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    color = Color.White
                ),
                color = Color(0xFFEF794A),
                isEnabled = true,
                isOutlined = true,
                outlineColor = Color.White,
                outlineWitdh = 1.dp,
                shape = RoundedCornerShape(4.dp)
            )
            Spacer(modifier = Modifier.width(15.dp))
            // Enabled only while validCredit is true; the amount typed (credit) is passed on, not
            // the per-credit price.
            ActionButton(
                modifier = Modifier
                    .width(100.dp)
                    .height(45.dp),
                label = stringResource(MR.strings.default_request),
                onClick = {
                    onRequest(if (credit.isEmpty()) 0 else credit.toInt())
                },
                textStyle = TextStyle(
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    color = Color(0xFFEF794A)
                ),
                isEnabled = validCredit,
                color = Color.White,
                isOutlined = true,
                outlineColor = Color.White,
                outlineWitdh = 1.dp,
                shape = RoundedCornerShape(4.dp)
            )
        }
    } }
}

/**
 * Plain readers and writers over State holders. They run outside composition, so reading .value
 * here subscribes nothing unless the caller is composing.
 */
private fun readComponentState(stateDelegate: State<DiagnosticTableComponent.State>): DiagnosticTableComponent.State {
    return stateDelegate.value
}

private fun readShowRocket(showRocketDelegate: MutableState<Boolean>): Boolean {
    return showRocketDelegate.value
}

private fun writeShowRocket(showRocketDelegate: MutableState<Boolean>, value: Boolean) {
    showRocketDelegate.value = value
}

private fun readShowEditGrade(showEditGradeDelegate: MutableState<Boolean>): Boolean {
    return showEditGradeDelegate.value
}

private fun writeShowEditGrade(showEditGradeDelegate: MutableState<Boolean>, value: Boolean) {
    showEditGradeDelegate.value = value
}

/**
 * Closes the grade editor and clears the updating grade id, then sets both filter content flags
 * back to true.
 */
private fun onEditGradeDismiss(
    component: DiagnosticTableComponent.Model,
    showDateContent: MutableState<Boolean>,
    showStatusContent: MutableState<Boolean>,
    showEditGradeDelegate: MutableState<Boolean>
) {
    writeShowEditGrade(showEditGradeDelegate, false)
    component.setUpdatingDeviceGrade(0)

    showDateContent.value = true
    showStatusContent.value = true
}

private fun onSearchBatchChanged(component: DiagnosticTableComponent.Model, it: String) {
    component.onSearchBatch(it)
}

/**
 * The row index is ignored; only the batch id is sent to onOpenBatch.
 */
private fun onBatchClicked(component: DiagnosticTableComponent.Model, i: Int, it: DeviceBatch) {
    component.onOpenBatch(it.id)
}

/**
 * toList makes a new list, so later changes to the table's selection list do not change what
 * onPrintDiagnosticInfo receives.
 */
private fun onPrintClicked(component: DiagnosticTableComponent.Model, it: List<DeviceBatch>) {
    val toList = it.toList()
    component.onPrintDiagnosticInfo(toList)
}

// Filter bar of the diagnostic table: the reset button, the date filter and the status filter.
@Composable
private fun DiagnosticTableFilters(model: DiagnosticTableComponent.Model, state: State<DiagnosticTableComponent.State>) {
    // Reset button, date filter and status filter in one row. Each click lambda is remembered per
    // model, so it stays the same object across recompositions. These calls use the top-level
    // diagnosticTableState, since there is no Model receiver here.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .padding(end = 20.dp)
                .height(35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            NoBorderButton(
                text = stringResource(MR.strings.diagnostic_table_table_reset),
                onClick = remember(model) { { model.onClearFilter() } },
                customColors = CustomColors(
                    textColor = Color.White,
                    background = Color(0xFF0172CB),
                    fontWeight = FontWeight.W400
                )
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Selected date and error message both come from the current state, and the chosen
            // value goes to onDateFilter.
            DateFilterDropDown(
                itemSelected = diagnosticTableState(state).dateSelectedState,
                errorMessage = diagnosticTableState(state).errorMessage,
                onClick = remember(model) { { model.onDateFilter(it) } }
            )
        }

        // A bounded width: the status dropdown fills what it is given, and the toolbar's buttons
        // follow it.
        Column(
            modifier = Modifier.padding(start = 16.dp).width(200.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The filter gets status names only, in the order of the status list; the selected
            // ones come from statusState and changes go to onStatusFilter.
            val statuses = arrayListOf<String>()
            diagnosticTableState(state).statuses.forEach {
                statuses.add(it.name)
            }

            StatusFilterDropDown(
                selectedStatuses = diagnosticTableState(state).statusState,
                statusList = statuses,
                onClick = remember(model) { { model.onStatusFilter(it) } }
            )
        }
    }
}

/**
 * Fills the three-column grade grid: one cell per grade in ascending id order, then the add button
 * as the last cell. With four grades, the first row holds three grades and the second the fourth
 * grade and the add button.
 */
private fun LazyGridScope.lazyGridContent(
    state: State<DiagnosticTableComponent.State>,
    model: DiagnosticTableComponent.Model
) {
    // Ordenar los deviceGrades por ID antes de renderizarlos
    val sortedGrades = model.diagnosticTableState(state).deviceGrades.sortedBy { it.id }

    // Each grade is its own item, so the add button always comes after every grade.
    sortedGrades.forEach { deviceGrade ->
        item {
            // A fixed cell height: the grade cell fills what it is given.
            Box(Modifier.height(44.dp).padding(4.dp)) {
                GradeItemContent(model, deviceGrade, state)
            }
        }
    }
    item {
        AddGradeItemContent(model)
    }
}

@Composable
private fun LazyGridItemScope.GradeItemContent(
    model: DiagnosticTableComponent.Model,
    deviceGrade: DeviceGrade,
    state: State<DiagnosticTableComponent.State>
) {
    // Only one cell can be in edit mode, the one whose id equals the stored updating id; after a
    // reset to 0 the cells show their labels.
    val isUpdatingDiagnosticTable = model.diagnosticTableState(state).updatingDeviceGradeId == deviceGrade.id

    // Remembered per grade and model. The guard ignores a grade other than this cell's own, so a
    // cell can only put itself into edit mode.
    val onSelectedCallback = remember(deviceGrade, model) {
        { selectedGrade: DeviceGrade ->
            if (selectedGrade.id == deviceGrade.id) {
                model.setUpdatingDeviceGrade(selectedGrade.id)
            }
        }
    }
    // Edit mode, the shared state and the select callback are passed to GradeItem, which also
    // reads the grade count for its delete rules.
    model.GradeItem(
        item = deviceGrade,
        isEditMode = isUpdatingDiagnosticTable,
        stateDelegate = state,
        setEditMode = onSelectedCallback
    )
}

@Composable
private fun LazyGridItemScope.AddGradeItemContent(model: DiagnosticTableComponent.Model) {
    // Remembered per model so the button receives the same lambda across recompositions.
    val onAddDeviceGradeCallback = remember(model) {
        { model.onAddDeviceGrade() }
    }
    ButtonAddGrade(onAddDeviceGrade = onAddDeviceGradeCallback)
}
/**
 * Reads the purchase fields from the current state. The currency code is turned into a display
 * name and the per-credit price into text. The Request amount is dropped, because onRequestCredits
 * takes no amount; Cancel closes the modal.
 */
@Composable
private fun ColumnScope.creditsPopupContent(
    model: DiagnosticTableComponent.Model,
    state: State<DiagnosticTableComponent.State>
) {
    val diagnosticCredits = model.diagnosticTableState(state).diagnosticCredits
    val diagnosticCreditValue = model.diagnosticTableState(state).creditValue.toString()
    val diagnosticTotalCreditPrice = model.diagnosticTableState(state).totalCreditsValue
    val validCredits = model.diagnosticTableState(state).validCredits
    val actualDiagnosticCredits = model.diagnosticTableState(state).actualDiagnosticCredits
    val diagnosticCreditsCurrency = DiagnosticCreditsCurrency.getCurrencyName(
        model.diagnosticTableState(state).diagnosticCreditsCurrency
    )

    // A bound reference to onCloseCreditsModal on this model, remembered so it changes only with
    // the model.
    val onCloseCreditsModalCallback = remember(model) { model::onCloseCreditsModal }
    val onContinueRequestWithAllCreditsCallback = remember(model) { { _: Int -> model.onRequestCredits() } }
    val onCreditsChangeCallback = remember(model) { { value: String -> model.onCreditsChange(value) } }

    diagnosticCreditRequester(
        currentCredits = actualDiagnosticCredits,
        credit = diagnosticCredits,
        creditValue = diagnosticCreditValue,
        totalValue = diagnosticTotalCreditPrice,
        onCancel = onCloseCreditsModalCallback,
        onRequest = onContinueRequestWithAllCreditsCallback,
        validCredit = validCredits,
        currency = diagnosticCreditsCurrency,
        onCreditChange = onCreditsChangeCallback
    )
}
/**
 * The confirmation's only button closes the credits modal through onCloseCreditsModal.
 */
@Composable
private fun ColumnScope.submitCreditsPopup(model: DiagnosticTableComponent.Model) {
    val onCloseCallback = remember(model) { { model.onCloseCreditsModal() } }
    diagnosticCreditSubmit(onClick = onCloseCallback)
}

/**
 * The drafts are restored from the stored state before onContinueWithoutWifi runs, so reopening
 * the alert shows the stored network rather than the discarded typing.
 */
private fun DiagnosticTableComponent.Model.continueWithoutWifi(wifiSsid: MutableState<String>, wifiPassword: MutableState<String>, state: State<DiagnosticTableComponent.State>){
    wifiSsid.value = diagnosticTableState(state).wifiSsid
    wifiPassword.value = diagnosticTableState(state).wifiPassword
    onContinueWithoutWifi()
}

/**
 * Draws the given content with no layout of its own.
 */
@Composable
private fun Fragment0ofSwitchThirdButtonContainer(
    content: @Composable () -> Unit
) {
    content()
}

// Batch status row with its expand/collapse icon, plus a translucent panel
// drawn over it while the dropdown is open.
@Composable
private fun BatchStatusDDLContent(open: MutableState<Boolean>, status: BatchStatus) {
    // The row and the overlay share one Box and the same 200dp by 42dp size, so the overlay covers
    // the row exactly.
    Box {
        Row(
            modifier = Modifier.width(200.dp).height(42.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.padding(start = 10.dp, end = 5.dp)) {
                StatusItem(status.color, status.name)
            }

            Column(modifier = Modifier.width(20.dp).padding(end = 10.dp)) {
                // The arrow follows open: up while the dropdown is expanded, down while it is
                // closed.
                if (open.value) {
                    Image(svgResource("icons/up.svg"), "")
                } else {
                    Image(svgResource("icons/down.svg"), "")
                }
            }
        }

        // While the dropdown is open, a half-transparent white layer over the row dims the current
        // status.
        if (open.value) {
            Row(
                modifier = Modifier.width(200.dp).height(42.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.fillMaxSize()) {

                    Surface(
                        modifier = Modifier.fillMaxSize().alpha(0.5f),
                        color = Color.White,
                        contentColor = Color.White
                    ) {
                    }
                }
            }
        }
    }
}

// Lays out the scrollable batch status list with the edit button under it.
@Composable
private fun batchStatusDDLContent(
    statuses: List<BatchStatus>,
    status: BatchStatus,
    onClick: (BatchStatus) -> Unit,
    open: MutableState<Boolean>,
    openUpdateModal: MutableState<Boolean>
) {
    // 280dp in all: 240dp for the scrolling list and the rest for the Edit button; 16dp side
    // padding keeps both inside the menu.
    Column(modifier = Modifier.height(280.dp).padding(start = 16.dp, end = 16.dp)) {
        Row(
            modifier = Modifier
                .width(188.dp)
                .height(240.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Center
        ) {
            // Each status becomes a BatchStatusDropdownItem, which decides between the highlighted
            // current entry and a clickable one.
            BoxWithScrollBarComposable(
                items = statuses,
                itemContent = { _, item ->
                    BatchStatusDropdownItem(item, status, onClick, open)
                }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // Edit only raises openUpdateModal; open is left as it is, so the dropdown is not
            // closed here.
            NoBorderButton(
                text = stringResource(MR.strings.diagnostic_table_batch_status_edit),
                onClick = { openUpdateModal.value = true },
                colors = CustomColors(
                    textColor = Color.White,
                    background = Color(0xFF0172CB),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400
                )
            )
        }
    }
}

// Draws one row of the batch status dropdown, either as the selected entry or as a clickable entry.
@Composable
private fun BatchStatusDropdownItem(
    item: BatchStatus,
    status: BatchStatus,
    onClick: (BatchStatus) -> Unit,
    open: MutableState<Boolean>
) {
    // The current status is drawn with a purple border and no click handler, so choosing it again
    // does nothing.
    if (item.id == status.id) {
        Row(
            modifier = Modifier
                .width(188.dp)
                .padding(top = 5.dp, end = 5.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                modifier = Modifier.width(168.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color.White,
                contentColor = Color.White,
                border = BorderStroke(1.dp, Color(color = 0xFF626FF5))
            ) {
                StatusItem(status.color, status.name)
            }
        }
    } else {
        Row(
            modifier = Modifier
                .width(188.dp)
                .padding(end = 5.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.width(168.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Keyed on onClick and item. It reports the pick and then closes the menu;
                // dropDownDismissed stays unset, so the next tap on the status button opens the
                // menu at once.
                val onClickDiagnosticType = remember(onClick, item) {
                    {
                        onClick(item)
                        open.value = false
                    }
                }

                StatusButton(
                    onClick = onClickDiagnosticType
                ) {
                    batchStatusItem(item = item)
                }
            }
        }
    }
}

// Single entry of the batch status drop-down.
@Composable
private fun batchStatusItem(item: BatchStatus) {
    // 10dp start padding and full width; StatusItem gets an extra 16dp argument here that the
    // current-status row does not pass.
    Row(
        modifier = Modifier
            .padding(start = 10.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        StatusItem(
            item.color,
            item.name,
            16.dp
        )
    }
}

/**
 * Plain forwards to the given status callbacks.
 */
private fun onStatusUpdate(onUpdateStatus: (BatchStatus) -> Unit, it: BatchStatus) {
    onUpdateStatus(it)
}

private fun onStatusDelete(onDeleteStatus: (Int) -> Unit, it: Int) {
    onDeleteStatus(it)
}

/**
 * Builds a new status with the same id and name and a colour value taken from color, stores it in
 * selectedItem so the editor shows it, and sends it to onUpdateStatus.
 */
fun onColorClick(
    selectedItem: MutableState<BatchStatus>,
    onUpdateStatus: (BatchStatus) -> Unit,
    color: Color
) {
    selectedItem.value = BatchStatus(
        id = selectedItem.value.id,
        color = color.hashCode(),
        name = selectedItem.value.name,
    )
    onUpdateStatus(selectedItem.value)
}

// Saves a renamed status, or restores its stored name when the field was left empty.
private fun onFocusOut(
    statusList: List<BatchStatus>,
    onUpdateStatus: (BatchStatus) -> Unit, selectedItem: MutableState<BatchStatus>,
    id: Int,
    value: String
) {
    // Traced by cases: an unknown id does nothing. Empty text puts the stored name back into
    // selectedItem and sends nothing. Text equal to the stored name sends nothing. Any other text
    // sends an update that keeps the stored id, storeId and colour: stored "Ready" renamed to
    // "Done" sends "Done".
    val foundStatus = statusList.firstOrNull { it.id == id }
    foundStatus?.let {
        if (value.isNotEmpty()) {
            if (value != it.name) {
                onUpdateStatus(
                    BatchStatus(
                        id = foundStatus.id,
                        storeId = foundStatus.storeId,
                        color = foundStatus.color,
                        name = value
                    )
                )
            }
        } else {
            selectedItem.value = BatchStatus(
                id = selectedItem.value.id,
                color = selectedItem.value.color,
                name = foundStatus.name,
            )
        }
    }
}

// Grade cell of a row: a text field while editing, otherwise the grade label with an edit button on hover.
@Composable
private fun DiagnosticTableComponent.Model.GradeItem(
    item: DeviceGrade,
    isEditMode: Boolean,
    stateDelegate: State<DiagnosticTableComponent.State>,
    setEditMode: (DeviceGrade) -> Unit
) {
    // Delegated read of the shared state; the delete rules below use its grade count.
    val state by stateDelegate
    // The field starts with item.grade, again whenever this cell (kept by position) shows another
    // grade; after that only typing changes it.
    val text = remember(item.id) { mutableStateOf(item.grade) }
    // Pointer hover over the cell; in display mode it switches the plain label to the label with
    // an edit button.
    val isHover = remember { mutableStateOf(false) }
    // The text field's FocusRequester, so the field can take the focus when it opens.
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    // A light green (the grades carry no error flag here). Once the field gains focus it turns
    // transparent and stays that way.
    var color by remember { mutableStateOf(Color(0x3336603C)) }
    // Set once the field gains focus, so only a blur that follows a real focus runs the empty-text
    // check.
    val isFocused = remember { mutableStateOf(false) }
    // While true, the focus handler ignores every focus change.
    val isUpdating = remember { mutableStateOf(false) }

    // The cell's background is the remembered colour, and the hover handlers sit on the whole
    // cell, not only on the label.
    Box(modifier = Modifier.fillMaxSize().background(color)
        .onPointerEvent(PointerEventType.Enter) { isHover.value = true }
        .onPointerEvent(PointerEventType.Exit) { isHover.value = false }
    ){
        Row(
            modifier = Modifier.fillMaxSize().padding(start = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Edit mode comes from the stored updating id, not from local state, so resetting that
            // id to 0 closes the field.
            if(isEditMode){
                Row(modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween){
                    // Every keystroke updates the local text and is sent to
                    // updateContentDeviceGrade at once. Key-down events go to GradeItemKeyHandler;
                    // returning true for Enter consumes both its down and up events, so the field
                    // never sees Enter.
                    CustomTextField(
                        value = text.value,
                        modifier = Modifier.width(40.dp).focusRequester(focusRequester.value).onFocusChanged { focus ->
                            if (!isUpdating.value) {
                                if (focus.hasFocus) {
                                    isFocused.value = true
                                    color = Color.Transparent
                                } else if (isFocused.value) {
                                    isFocused.value = false
                                    // Deleting on blur needs empty text and more than one grade:
                                    // with a single grade, an empty field loses focus and the
                                    // grade stays.
                                    if (text.value.isEmpty() && state.deviceGrades.size > 1) {
                                        onDeleteDeviceGrade(item.id)
                                    }
                                }
                            }
                        },
                        style = TextStyle(
                            textAlign = TextAlign.Center
                        ),
                        singleLine = true,
                        isEnabled = true,
                        hint = item.grade,
                        // Enter saves the typed grade (a blank one puts the stored grade back).
                        onKeyEvent = {
                            if (it.type == KeyEventType.KeyDown) GradeItemKeyHandler(text, this@GradeItem, item, stateDelegate)(it)
                            it.key == Key.Enter
                        },
                        onValueChange = {
                            text.value = it
                            updateContentDeviceGrade(item.id, it)
                        },
                    )
                    // The field takes the focus as it opens (a new grade is named at once).
                    LaunchedEffect(Unit) { focusRequester.value.requestFocus() }
                    // The delete button is hidden when only one grade is left, matching the same
                    // rule in the focus handler.
                    if (state.deviceGrades.size > 1)
                        // Deleting also empties the local text, so if this cell comes back with
                        // the same id it shows no stale value.
                        IconButtonUI(
                            onClick = { onDeleteDeviceGrade(item.id); text.value = "" },
                            "icons/delete-grade.svg",
                            "",
                            "icons/delete-grade.svg",
                            true,
                            paddingLeft = 16.dp,
                            iconTint = Color(0xFFF8F8F8)
                        )

                }
            }else{
                // Display mode. While hovered, the label moves left beside an edit button that
                // calls setEditMode, which sets the updating id to this grade; without hover, the
                // label is centred alone.
                if (isHover.value) Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(item.grade, Modifier.width(40.dp), textAlign = TextAlign.Left, fontFamily = Roboto.regular, fontWeight = FontWeight(500), fontSize = 13.sp, overflow = TextOverflow.Ellipsis, color = Color(0xFF434343), maxLines = 1)
                    IconButtonUI(
                        onClick = { setEditMode(item) },
                        "icons/edit-grade-icon.svg",
                        "",
                        "icons/edit-grade-icon.svg",
                        true,
                        paddingLeft = 16.dp,
                        iconTint = Color(0xFFF8F8F8)
                    )
                } else Text(
                    item.grade,
                    Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight(500),
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    color = Color(0xFF434343),
                    maxLines = 1
                )

            }
        }
    }
}

// Content of the credit cell: the balance label, the credit value that turns into a
// marquee while hovered, the icon, and the dropdown whose dismissal clears the focus state.
@Composable
private fun diagnosticCreditComposableContent(
    focused: MutableState<Boolean>,
    onlyRead: Boolean,
    creditsFocused: MutableState<Boolean>,
    currentCredits: Int,
    creditsTextColor: Color,
    zeroCreditsTextColor: Color,
    creditsText: String,
    icon: String
) {
    // Same credit test as the card: with more than 0 credits the purple-based colour, otherwise
    // the red-based one.
    val textColor = if (currentCredits > 0) creditsTextColor else zeroCreditsTextColor

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Read-only cards add a balance label before the number and drop the 20dp start padding of
        // the value column.
        if (onlyRead) {
            Column(modifier = Modifier.padding(start = 10.dp)) {
                Text(
                    text = stringResource(MR.strings.diagnostic_credit_balance) + ":",
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Spacer(Modifier.width(2.dp))
        }
        // The value column is 60dp wide; while the pointer is over it, a marquee scrolls numbers
        // too long to fit, and otherwise they are cut with an ellipsis on one line.
        Column(
            modifier = Modifier.padding(start = if (onlyRead) 0.dp else 20.dp)
                .width(60.dp)
                .onPointerEvent(PointerEventType.Enter) { creditsFocused.value = true }
                .onPointerEvent(PointerEventType.Exit) { creditsFocused.value = false }
        ) {
            if (creditsFocused.value) {
                marqueeText(
                    text = creditsText,
                    modifier = Modifier.fillMaxWidth(),
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis
                )
            } else {
                Text(
                    text = creditsText,
                    modifier = Modifier.fillMaxWidth(),
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        Spacer(Modifier.width(2.dp))
        Column(modifier = Modifier.width(40.dp)) {
            Image(
                painter = svgResource(icon),
                contentDescription = "trust",
                contentScale = ContentScale.Fit
            )
        }
    }

    // A menu with no items, expanded while the card is hovered; any dismiss clears the card's
    // hover flag and so its hover colours.
    DropdownMenu(
        expanded = focused.value,
        onDismissRequest = { focused.value = false },
        false,
        modifier = Modifier.background(Color(0xFFE6E6E6))
    ) { }
}

// Credit requester content: a row with a credit text field, the credit price label
// and a total-cost surface.

@Composable
private fun diagnosticCreditRequesterContent(
    validCredit: Boolean,
    credit: String,
    onCreditChange: (String) -> Unit,
    creditValue: String,
    currency: String,
    totalCostFocused: MutableState<Boolean>,
    totalValue: String,
) {
    // Alternative compact layout: the amount field, the per-credit price as "x <price> <currency>"
    // (a price of 2 in USD shows "x 2 USD"), then the total cell.
    Row(
        modifier = Modifier
            .height(81.dp)
            .width(419.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .padding(top = 16.dp, bottom = 16.dp, start = 22.dp)
                .width(128.dp)
        ) {
            Row {
                // Number keyboard and an error state whenever validCredit is false; the value is
                // controlled, as in the main requester.
                ThemeTextField(
                    keyboardType = KeyboardType.Number,
                    isError = !validCredit,
                    modifier = Modifier.width(55.dp),
                    value = credit,
                    placeholder = "0",
                    onValueChange = { onCreditChange(it) },
                    singleLine = true,
                )
            }
        }
        Column(
            modifier = Modifier.padding(start = 10.dp, end = 35.dp)
        ) {
            Text(
                text = "x $creditValue $currency",
                color = Color(0xFF777777),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light
            )
        }
        Spacer(modifier = Modifier.width(30.dp))
        Surface(
            shape = RoundedCornerShape(12.dp)
        ) {
            // The rounded Surface clips the purple total cell to 12dp corners.
            TotalCostCell(totalCostFocused, totalValue)
        }
    }
}

// Total cost cell: scrolls the value as a marquee while the pointer hovers it,
// otherwise shows it on a single ellipsized line.
@Composable
private fun TotalCostCell(
    totalCostFocused: MutableState<Boolean>,
    totalValue: String
) {

    // 95dp wide with 5dp side padding leaves 85dp for the total; hovering switches to a marquee so
    // long totals can be read.
    Column(
        modifier = Modifier
            .background(color = Color(0xFF626FF5))
            .height(35.dp)
            .width(95.dp)
            .padding(
                vertical = 10.dp,
                horizontal = 5.dp
            )
            .onPointerEvent(PointerEventType.Enter) { totalCostFocused.value = true }
            .onPointerEvent(PointerEventType.Exit) { totalCostFocused.value = false },
        horizontalAlignment = Alignment.End
    ) {
        if (totalCostFocused.value) {
            marqueeText(
                text = totalValue,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )
        } else {
            Text(
                text = totalValue,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                textAlign = TextAlign.Center,
                fontFamily = Roboto.regular,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// Content of the diagnostic credit purchase confirmation: an icon, the
// congratulation and invoice texts, and a button that invokes onClick.
@Composable
fun diagnosticCreditSubmit(
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier.background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Image(
                painter = svgResource("icons/adcoin-purple.svg"),
                modifier = Modifier.size(50.dp),
                contentScale = ContentScale.Fit,
                contentDescription = "trust",
            )
        }
        Row(
            modifier = Modifier
                .padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(MR.strings.diagnostic_credit_purchase_congrats),
                color = Color(0xFF434343),
                lineHeight = 21.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.SemiBold,
                fontSize = 20.sp,
            )
        }

        Row(
            modifier = Modifier
                .padding(bottom = 35.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(MR.strings.diagnostic_credit_purchase_invoice),
                color = Color(0xFF777777),
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                fontSize = 15.sp,
            )
        }

        Row(
            modifier = Modifier
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The only action; it calls onClick, which the credits popup wires to closing the
            // modal.
            ThemeButton(
                onClick = { onClick() },
                title = stringResource(MR.strings.diagnostic_credit_purchase_super),
            )
        }
    }
}

/**
 * Returns state.value; reading it inside a composable subscribes that composable to this State.
 */
private fun DiagnosticTableComponent.Model.diagnosticTableState(state: State<DiagnosticTableComponent.State>) = state.value

// The grade editor card: every device grade of the store, editable in place, and the add button.
@Composable
private fun gradeCard(
    focusRequester: MutableState<FocusRequester>,
    interactionSource: MutableInteractionSource,
    model: DiagnosticTableComponent.Model,
    state: State<DiagnosticTableComponent.State>,
) {
    // The column holds the card's focus requester and is focusable, so a card click can draw focus
    // away from a grade field. The grid has three fixed columns and scrolls when the grades need
    // more than 420dp.
    Column(Modifier.padding(24.dp).focusRequester(focusRequester.value).focusable(interactionSource = interactionSource)) {
        Text(stringResource(MR.strings.diagnostic_table_edit_grade), color = Color(0xFF434343), fontSize = 20.sp)
        LazyVerticalGrid(GridCells.Fixed(3), Modifier.heightIn(max = 420.dp)) { lazyGridContent(state, model) }
    }
}

// Body of the Wi-Fi alert: the network name and password that onSetWifi saves.
@Composable
private fun wifiAlertContent(
    wifiSsid: MutableState<String>,
    wifiPassword: MutableState<String>,
    state: DiagnosticTableComponent.State,
) {
    // Both fields write straight into the drafts; only the password field shows the
    // wrong-credentials error from the state.
    Column(Modifier.padding(horizontal = 30.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ThemeTextField(value = wifiSsid.value, onValueChange = { wifiSsid.value = it }, label = stringResource(AR.strings.wifi_ssid))
        ThemeTextField(
            value = wifiPassword.value, onValueChange = { wifiPassword.value = it }, label = stringResource(AR.strings.wifi_password),
            isError = state.wrongWifiSsidOrWifiPassword,
        )
    }
}

// Footer badge: how many batches the store has.
@Composable
private fun DiagnosticTableFooterContent(state: DiagnosticTableComponent.State) {
    // Label, colon and total count: a store with 42 batches shows the label followed by ": 42".
    Text(
        "${stringResource(MR.strings.diagnostic_table_batches)}: ${state.totalRows}",
        Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White, fontSize = 15.sp,
    )
}
/**
 * Top-level reader for composables without a Model receiver; reading .value during composition
 * subscribes the caller.
 */
private fun diagnosticTableState(state: State<DiagnosticTableComponent.State>) = state.value

// Filled button with an optional outline, as used by the credit requester's cancel and request actions.
@Composable
private fun ActionButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default,
    color: Color = Color.White,
    isEnabled: Boolean = true,
    isOutlined: Boolean = false,
    outlineColor: Color = Color.Transparent,
    outlineWitdh: Dp = 1.dp,
    shape: Shape = RoundedCornerShape(4.dp),
) {
    // The border appears only when isOutlined is true; only the background colour is set, so
    // content and disabled colours come from ButtonDefaults.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = isEnabled,
        shape = shape,
        border = if (isOutlined) BorderStroke(outlineWitdh, outlineColor) else null,
        colors = ButtonDefaults.buttonColors(backgroundColor = color),
    ) { Text(label, style = textStyle) }
}
