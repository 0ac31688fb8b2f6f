package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.device.DeviceAccountLocksInfo
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.CardUIHeader
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.TestStatus

import dev.icerock.moko.resources.compose.stringResource

// Lays out the account lock diagnostics: a header, then either a loading indicator,
// an error message, or the list of lock rows.
@Composable
fun AccountLockIOSDIagnostics(
    accountLock: DeviceAccountLocksInfo,
    status: TestStatus? = TestStatus.SUCCESS,
    allowClickOnValue: Boolean = true,
    mdmRequiresActivation: Boolean = false,
    passcodeRequiresDeviceLocked: Boolean = false,
    onClick: ((String, String) -> Unit)? = null
) {
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(top = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start){
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The header sits outside the status switch, so it stays visible while loading and on
            // error.
            CardUIHeader(
                "icons/account-lock.svg",
                stringResource(MR.strings.checkins_device_account_lock)
            )
        }
        // LOADING and ERROR replace every row. Any other value, including SUCCESS and a null
        // status, falls to the else branch and shows the lock rows.
        when(status){
            TestStatus.LOADING ->{
                LoadingComposableUI()
            }
            TestStatus.ERROR ->{
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The error text is limited to one line and ellipsized, so a long translation
                    // cannot push the card taller.
                    Text(
                        text = stringResource(MR.strings.checkins_device_error),
                        color = Color.Red,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular,
                        letterSpacing = 0.4.sp,
                        lineHeight = 8.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            else ->{
                // Only the first row has top padding, which separates the list from the header.
                // The rows after it stack with no vertical gap.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp, top = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each lock flag is a nullable Boolean: true maps to Enabled, false to
                    // Disabled, and null to "-". That way an unreported value is never shown as
                    // Disabled.
                    HorizontalKey(stringResource(MR.strings.checkins_device_account_activation),
                        value = when (accountLock.activationLock) {
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}},
                        allowClick = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null

                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    HorizontalKey(stringResource(MR.strings.checkins_device_account_icloud),
                        value = when (accountLock.iCloud) {
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}
                        },
                        allowClick = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    HorizontalKey(stringResource(MR.strings.checkins_device_account_find_iphone),
                        value = when (accountLock.FMIP) {
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}
                        },
                        allowClick = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null

                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // mdmRequiresActivation overrides the reported MDM state. The row then shows
                    // the details prompt in the highlight colour instead of Enabled or Disabled.
                    HorizontalKey("MDM",
                        value = if (mdmRequiresActivation) stringResource(MR.strings.details_tooltip) else when (accountLock.MDM) {
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}
                        },
                        info = if (mdmRequiresActivation || accountLock.MDM == null) stringResource(MR.strings.mdm_tooltip) else "",
                        allowClick = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null,
                        valueColor = if (mdmRequiresActivation) Color(0xFFF7B306) else Color(0xFF303030)

                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // profileInstalled is shown through toString(), not as Enabled or Disabled. A
                    // null value shows "-".
                    HorizontalKey(stringResource(MR.strings.checkins_device_account_profiles),
                        accountLock.profileInstalled?.toString() ?: "-",
                        allowClick = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // passcodeRequiresDeviceLocked overrides the reported passcode state with the
                    // instructions prompt in the highlight colour. Unlike MDM, a null passcode
                    // shows "-" without a tooltip.
                    HorizontalKey(stringResource(MR.strings.checkins_device_account_passcode),
                        value = if (passcodeRequiresDeviceLocked) stringResource(MR.strings.instructions_tooltip) else when (accountLock.passcode) {
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}
                        },
                        info = if (passcodeRequiresDeviceLocked) stringResource(MR.strings.passcode_tooltip) else "",
                        allowClick = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null,
                        valueColor = if (passcodeRequiresDeviceLocked) Color(0xFFF7B306) else Color(0xFF303030)

                    )
                }
            }

        }

    }
}
