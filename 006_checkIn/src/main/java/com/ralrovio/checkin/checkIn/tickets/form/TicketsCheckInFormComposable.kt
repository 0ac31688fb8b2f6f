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

private val logger = Logger("CheckManualTestForm")
private const val YES = "Yes"
private const val NO = "No"
const val TAB_ONE = "1"
const val TAB_TWO = "2"
@Composable
fun TicketsCheckInFormScreenModel.TicketsCheckInManualTestFormComposable(
    onBack: () -> Unit
) {
    // Collecting here means any new state from the screen model recomposes the whole screen,
    // including the ticket ID, QR code, tab label and button states below.
    val state by this.state.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // The three vertical sections share the height by weight 1.5 : 9 : 1. Of 11.5 parts, the
        // header gets about 13%, the form about 78% and the footer about 9%.
        Row(
            modifier = Modifier
                .weight(1.5f)
                .fillMaxWidth()
                .padding(start = 40.dp, top = 45.dp, end = 36.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ){
            Column {
                // Titles are kept to one line with an ellipsis, so long translations are cut off
                // instead of wrapping and growing the 1.5-weight header.
                Text(
                    text = stringResource(MR.strings.test_your_device),
                    fontFamily = Roboto.bold,
                    fontSize = 32.sp,
                    color = Color(0xFF434343),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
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
            Row(verticalAlignment = Alignment.CenterVertically) {
                val clipboardManager = LocalClipboardManager.current
                // hover state of the copy icon
                var copyFocused by remember { mutableStateOf(false) }
                Column(
                    modifier = Modifier.height(50.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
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
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The 40dp box bounds the hover area for the pointer Enter and Exit
                        // events, which toggle copyFocused.
                        Column(
                            modifier = Modifier
                                .onPointerEvent(PointerEventType.Enter) {
                                    copyFocused = true
                                }.onPointerEvent(PointerEventType.Exit) {
                                    copyFocused = false
                                }
                                .size(40.dp)
                        ) {
                            IconButtonUI(
                                action = {
                                    clipboardManager.setText(AnnotatedString(state.ticket.uuid))
                                },
                                asset = "icons/copy-icon.svg",
                                assetHover = "icons/copy-icon-hover.svg",
                                enabled = true,
                                iconHeight = 16.dp,
                                iconWidth = 16.dp,
                                tooltip = stringResource(MR.strings.checkins_detail_copy_clipboard),
                                showTooltip = true,
                                backgroundColor = Color(0xFFF9F9F9),
                            )
                        }
                        Column {
                            // Display only: "#" plus the uppercased uuid. For example, "ab12" is
                            // shown as "#AB12".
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

                VerticalDividerUI(height = 30.dp)
                Spacer(modifier = Modifier.width(18.dp))

                // Each currentOrThrow throws when no value has been provided for that local. This
                // screen must therefore be composed under providers for settings navigation, user,
                // store, organization, logout, total stores, app version and bug reporting.
                val goToSettings: VoyagerComponent.GoToSettings =
                    LocalGoToSettings.currentOrThrow
                val onPushChangeStore: () -> Unit = goToSettings.pushChangeStore
                val onPushGoToAccountSettings: () -> Unit = goToSettings.pushAccountSettings
                val onPushGoToStatusSettings: () -> Unit = goToSettings.pushStatusSettings
                val onPushGoToPrintingSettings: () -> Unit = goToSettings.pushPrintingSettings
                val user: User = LocalUser.currentOrThrow
                val store: Store = LocalStore.currentOrThrow
                val organization: Organization = LocalOrganization.currentOrThrow
                val logOut: () -> Unit = LocalLogOut.currentOrThrow
                // This local and the status-automation one below are read with plain current, so
                // they fall back to their defaults instead of throwing when not provided.
                val enableTerminalSettings: Boolean = LocalEnableTerminalSettings.current
                // When terminal settings are disabled, UserMenu receives null instead of a
                // navigation callback.
                val onPushGoToTerminalSettings: (() -> Unit)? =
                    if (enableTerminalSettings) goToSettings.pushTerminalSettings
                    else null
                val totalStoresAmount: Int = LocalTotalStores.currentOrThrow
                val appVersion: String = LocalAppVersion.currentOrThrow
                val reportBug: (message: String) -> Unit =
                    LocalReportBug.currentOrThrow
                val isCheckinAutomationsEnabled: Boolean =
                    LocalShowStatusAutomation.current
                UserMenu(
                    user = user,
                    store = store,
                    organization = organization,
                    totalStores = totalStoresAmount,
                    appVersion = appVersion,
                    logOut = logOut,
                    onPushChangeStore = onPushChangeStore,
                    onPushGoToAccountSettings = onPushGoToAccountSettings,
                    onPushGoToStatusSettings = onPushGoToStatusSettings,
                    onPushGoToPrintingSettings = onPushGoToPrintingSettings,
                    width = Dp.Unspecified,
                    height = Dp.Unspecified,
                    onPushGoToTerminalSettings = onPushGoToTerminalSettings,
                    reportBug = reportBug,
                    showStatusAutomation = isCheckinAutomationsEnabled,
                )
            }
        }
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
                    // A 50 percent corner radius turns the surface into a pill around the step
                    // number. The accent colour marks step one, the form, as the current step,
                    // while step two stays grey.
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = Color(0xFF626FF5),
                    ){
                        Text(
                            text = TAB_ONE,
                            color = Color.White,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        )
                    }
                }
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
                Column(modifier = Modifier.padding(start = 8.dp)) {
                    // This when is used as an expression, so it must cover every DeviceTestTypes
                    // value. A new enum constant will not compile until it is mapped here. IOS and
                    // ANDROID share the automatic-test label.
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
            HorizontalDivider(
                padding = PaddingValues(top = 10.dp, end = 40.dp, bottom = 25.dp),
                thickness = 1.dp
            )
            // The form fills the 9-weight middle section, under the step header and divider.
            CheckInForm()
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceAround
        ){
            HorizontalDivider(
                padding = PaddingValues(start = 40.dp, end = 40.dp),
                thickness = 1.dp
            )
            Row(
                modifier = Modifier
                    .padding(start = 40.dp, end = 40.dp)
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back only calls the onBack passed in by the caller; no screen-model action is
                // invoked.
                NoBorderButton(
                    text = stringResource(MR.strings.back).uppercase(),
                    onClick = onBack,
                    customColors = CustomColors(
                        background = Color.White,
                        textHovered = Color(0xFF434343),
                        textFontSize = 18.sp,
                        textFontWeight = FontWeight.Medium
                    ),
                )
                Column {
                    Row {
                        //skip button
                        if (
                            state.organization.checkinSkipInitialForm
                        ) {
                            // It is enabled only when canYouTestTheDevice is exactly true, so both
                            // false and null keep it disabled.
                            BorderButton(
                                text = stringResource(AR.strings.skip).uppercase(),
                                onClick = { onSkip() },
                                customColors = CustomColors(
                                    background = Color.Transparent,
                                    textHovered = Color(0xFF434343)
                                ),
                                width = 160.dp,
                                height = 52.dp,
                                isSelected = false,
                                enabled = state.checkInForm.canYouTestTheDevice == true
                            )
                            // The gap sits inside the condition, so the finish button has no
                            // leading space when skip is hidden.
                            Spacer(modifier = Modifier.width(10.dp))
                        }
                        //finish button
                        TableButton(
                            onClick = { onFinishForm() },
                            text = stringResource(MR.strings.trade_ins_continue),
                            width = 160.dp,
                            height = 52.dp,
                            isPrimary = true,
                            enabled = state.allowSaveTest,
                        )
                    }
                }
            }
        }
    }
}
