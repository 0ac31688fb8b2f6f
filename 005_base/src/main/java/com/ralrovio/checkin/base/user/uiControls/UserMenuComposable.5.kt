package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS

import dev.icerock.moko.resources.compose.stringResource

// Dropdown content of the user menu: user info, the menu rows with their
// divider lines, the version label and the log-out entry.
@Composable
private fun ColumnScope.userMenuDropdownContent(
    user: User,
    store: Store,
    organization: Organization,
    totalStores: Int,
    isTesting: Boolean,
    isUploadingFiles: Boolean,
    appVersion: String,
    onLogOut: () -> Unit,
    onChangeStore: (() -> Unit)?,
    onAccountInfo: (() -> Unit)?,
    onStatusAutomation: (() -> Unit)?,
    onPrintingSettings: (() -> Unit)?,
    onTerminalSettings: (() -> Unit)?,
    showStatusAutomation: Boolean,
    onShowBugPopup: () -> Unit,
    isChangeStore: MutableState<Boolean>,
    isStatusAutomation: MutableState<Boolean>,
    isPrintingSettings: MutableState<Boolean>,
    isAccountInfo: MutableState<Boolean>,
    isLogOut: MutableState<Boolean>,
    isTerminalSettings: MutableState<Boolean>,
    open: MutableState<Boolean>,
    setShowChangeFeatureAlert: (Boolean) -> Unit
) {
    // The fixed 352 dp width bounds the ellipsized single-line texts below.
    Column(
        modifier = Modifier
            .width(352.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // User info section
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The full name is joined with a space and cut to one ellipsized line.
            Text(
                text = "${user.firstName} ${user.lastName}",
                fontSize = 20.sp,
                lineHeight = 23.44.sp,
                fontFamily = Roboto.medium,
                fontWeight = FontWeight(600),
                color = Color(0xFF434343),
                textAlign = TextAlign.Center,
                letterSpacing = (-0.5).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // A long email is shortened to one ellipsized line rather than wrapping.
            Text(
                text = user.email,
                fontSize = 14.sp,
                lineHeight = 16.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight(400),
                color = Color(0xFF434343),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // Menu items section
        if (totalStores > 1) {
            // The store switch only makes sense with more than one store, so the row and both of
            // its dividers appear only then.
            Divider(color = Color(0xFFE3E3E3), thickness = 1.dp)

            // Change Store
            UserMenuRow(
                icon = "icons/change-store-hover.svg",
                text = stringResource(MR.strings.change_store),
                onClick = {
                    if (isTesting || isUploadingFiles) {
                        // While testing or uploading files, the store change is held back: only
                        // this entry's flag is set true, the others are cleared, and the
                        // change-feature alert is shown. The menu stays open in this case.
                        isChangeStore.value = true
                        isStatusAutomation.value = false
                        isPrintingSettings.value = false
                        isAccountInfo.value = false
                        isLogOut.value = false
                        isTerminalSettings.value = false
                        setShowChangeFeatureAlert(true)
                    } else {
                        // A null callback is skipped, but the menu still closes.
                        onChangeStore?.invoke()
                        open.value = false
                    }
                }
            )

            Divider(color = Color(0xFFE3E3E3), thickness = 1.dp)
        }

        // Account Information
        if (organization.allowUpdateSettings) {
            // Shown only when the organization allows settings to be updated.
            UserMenuRow(
                icon = "icons/account_information_v2.svg",
                text = stringResource(MR.strings.base_account),
                onClick = {
                    if (isTesting || isUploadingFiles) {
                        isAccountInfo.value = true
                        isStatusAutomation.value = false
                        isPrintingSettings.value = false
                        isChangeStore.value = false
                        isLogOut.value = false
                        isTerminalSettings.value = false
                        setShowChangeFeatureAlert(true)
                    } else {
                        onAccountInfo?.invoke()
                        open.value = false
                    }
                }
            )

        }

        // Status Automation Settings
        if (showStatusAutomation) {
            UserMenuRow(
                icon = "icons/status-automation-v2.svg",
                text = stringResource(MR.strings.base_status),
                onClick = {
                    if (isTesting || isUploadingFiles) {
                        // Same hold-back as the other entries. This branch leaves
                        // isTerminalSettings as it is.
                        isStatusAutomation.value = true
                        isPrintingSettings.value = false
                        isAccountInfo.value = false
                        isChangeStore.value = false
                        isLogOut.value = false
                        setShowChangeFeatureAlert(true)
                    } else {
                        onStatusAutomation?.invoke()
                        open.value = false
                    }
                }
            )
        }

        // Printing Settings
        UserMenuRow(
            icon = "icons/printing-settings-v2.svg",
            text = stringResource(MR.strings.base_printing),
            onClick = {
                if (isTesting || isUploadingFiles) {
                    // Printing settings follow the same rule: while testing or uploading, only
                    // this flag is set and the alert replaces the action.
                    isPrintingSettings.value = true
                    isStatusAutomation.value = false
                    isAccountInfo.value = false
                    isChangeStore.value = false
                    isLogOut.value = false
                    isTerminalSettings.value = false
                    setShowChangeFeatureAlert(true)
                } else {
                    onPrintingSettings?.invoke()
                    open.value = false
                }
            }
        )

        // Terminal Settings only for US market country
        if (store.country?.code == "US") {
            // A null onTerminalSettings shows the row but disables it.
            UserMenuRow(
                icon = "icons/terminal-menu-icon.svg",
                text = stringResource(AR.strings.terminal_settings),
                enabled = onTerminalSettings != null,
                onClick = {
                    onTerminalSettings?.let {
                        // While testing or uploading files, the terminal entry raises the
                        // change-feature alert with only its own flag set instead of opening. This
                        // check sits inside the let, so with no callback a click does nothing at
                        // all.
                        if (isTesting || isUploadingFiles) {
                            isPrintingSettings.value = false
                            isStatusAutomation.value = false
                            isAccountInfo.value = false
                            isChangeStore.value = false
                            isLogOut.value = false
                            isTerminalSettings.value = true
                            setShowChangeFeatureAlert(true)
                        } else {
                            it.invoke()
                            open.value = false
                        }
                    }
                }
            )
        }

        // Report a Bug
        UserMenuRow(
            icon = "icons/flag-bug.svg",
            text = stringResource(AR.strings.report_a_bug),
            onClick = {
                onShowBugPopup()
                open.value = false
            }
        )

        Row(
            modifier = Modifier
                .background(Color.Transparent)
                .padding(horizontal = 0.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Every OS other than DARWIN is labelled "Windows", giving "macOS v.<appVersion>" or
            // "Windows v.<appVersion>" on a single line.
            Text(
                text = "${if (Environment.os == OS.DARWIN) "macOS" else "Windows" } v.$appVersion",
                fontSize = 14.sp,
                lineHeight = 16.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight(500),
                color = Color(0xFFB0B0B0),
                letterSpacing = (-0.2).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // Log Out
        LogOutComposable(
            onLogOut = {
                if (isTesting || isUploadingFiles) {
                    // Log-out is held back the same way while testing or uploading, with isLogOut
                    // the only flag set true.
                    isAccountInfo.value = false
                    isStatusAutomation.value = false
                    isPrintingSettings.value = false
                    isChangeStore.value = false
                    isLogOut.value = true
                    isTerminalSettings.value = false
                    setShowChangeFeatureAlert(true)
                } else {
                    // The callback runs before the menu is closed.
                    onLogOut()
                    open.value = false
                }
            }
        )

    }
}

/**
 * Hands the entered report text to onReportBug, then hides the bug popup.
 */
private fun onReportBugSubmit(
    onReportBug: (String) -> Unit,
    showBugPopup: MutableState<Boolean>,
    it: String
) {
    onReportBug(it)
    showBugPopup.value = false
}
