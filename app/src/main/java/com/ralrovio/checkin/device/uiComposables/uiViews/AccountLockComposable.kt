/*
 * Draws the account lock card in two layouts that share one flow: a header, then a body chosen by
 * status. That body is either the loading composable, a single red error line, or six key/value
 * rows built with HorizontalKey. Each lock row turns a nullable flag from DeviceAccountLocksInfo
 * into localized Enabled or Disabled text, or "-" for null, while profileInstalled is shown
 * through toString(). The mdmRequiresActivation and passcodeRequiresDeviceLocked flags swap the
 * MDM and passcode values for prompts, add a tooltip and use the highlight colour. AccountLockIOS
 * spaces its rows with top padding only, while AccountLockIOSDIagnostics pads the whole column
 * vertically and every row by 24dp at the sides.
 */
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

// Account lock card: a header, then a loading indicator, an error message or one row per lock setting.
@Composable
internal fun AccountLockIOS(
    accountLock: DeviceAccountLocksInfo,
    status: TestStatus? = TestStatus.SUCCESS,
    allowClickOnValue: Boolean = true,
    mdmRequiresActivation: Boolean = false,
    passcodeRequiresDeviceLocked: Boolean = false,
    onClick: ((key: String, value: String) -> Unit)? = null
) {
    // SpaceBetween spreads the header and the status content over the full height the card gives
    // this column.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // The header row has no side padding here, so the header starts flush with the column
        // edge, unlike the 24dp inset in AccountLockIOSDIagnostics.
        Row(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // AccountLockIOSDIagnostics passes the same icon path and title string, so a change to
            // either should be made in both functions.
            CardUIHeader(
                iconPath = "icons/account-lock.svg",
                title = stringResource(MR.strings.checkins_device_account_lock)
            )
        }
        // A null status is neither LOADING nor ERROR, so it falls through to the value rows just
        // like the SUCCESS default.
        when(status) {
            // In this branch no row is built and no field of accountLock is read, so partly filled
            // lock data is never shown while loading.
            TestStatus.LOADING -> { LoadingComposableUI() }
            // An error hides every row even when accountLock already holds values. The message is
            // the shared checkins_device_error string and carries no detail from the status.
            TestStatus.ERROR -> {
                // fillMaxSize takes the height left under the header, so the 24dp-padded message
                // is centred in the remaining area.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The error text is kept to a single line and ellipsized, so a long
                    // translation cannot grow the card.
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
            else -> {
                // The first row gets 16dp top padding to separate it from the header, and each
                // following row gets 8dp.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                ) {
                    // When the caller gives onClick, each row gets a new lambda that forwards the
                    // key and value unchanged. When onClick is null, null is passed on rather than
                    // a wrapper, so HorizontalKey can tell that no handler exists.
                    HorizontalKey(
                        key = stringResource(MR.strings.checkins_device_account_activation),
                        value = when(accountLock.activationLock) {
                            // Enabled and Disabled are resolved with localized() on the string
                            // resource, while the row keys go through the composable
                            // stringResource().
                            true -> MR.strings.diagnostic_testing_enabled.localized()
                            false -> MR.strings.diagnostic_testing_disabled.localized()
                            else -> "-"
                        },
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { { k: String, v: String -> onClick(k, v) } } else null
                    )
                }
                // The six rows are emitted straight into the outer SpaceBetween column. When the
                // card is taller than its content, the leftover height is shared out between the
                // header and every row, on top of this 8dp padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                ) {
                    // Same mapping as the activation row, reading accountLock.iCloud.
                    HorizontalKey(
                        key = stringResource(MR.strings.checkins_device_account_icloud),
                        value = when(accountLock.iCloud) {
                            true -> MR.strings.diagnostic_testing_enabled.localized()
                            false -> MR.strings.diagnostic_testing_disabled.localized()
                            else -> "-"
                        },
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { { k: String, v: String -> onClick(k, v) } } else null
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                ) {
                    // This layout reads the lowercase fmip and mdm properties, while
                    // AccountLockIOSDIagnostics reads FMIP and MDM. Check any edit to these rows
                    // against both functions.
                    HorizontalKey(
                        key = stringResource(MR.strings.checkins_device_account_find_iphone),
                        value = when(accountLock.fmip) {
                            true -> MR.strings.diagnostic_testing_enabled.localized()
                            false -> MR.strings.diagnostic_testing_disabled.localized()
                            else -> "-"
                        },
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { { k: String, v: String -> onClick(k, v) } } else null
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                ) {
                    // The key is the literal "MDM", not a string resource. Worked cases: flag
                    // false and mdm true gives Enabled, no tooltip and dark text. Flag false and
                    // mdm null gives "-" plus the MDM tooltip. Flag true gives the details prompt,
                    // the tooltip and the highlight colour, whatever mdm holds.
                    HorizontalKey(
                        key = "MDM",
                        value = when {
                            // When mdmRequiresActivation is set, the detail text replaces the
                            // reported mdm value, even when that value is known.
                            mdmRequiresActivation -> stringResource(MR.strings.details_tooltip)
                            else -> when {
                                // The explicit comparisons with true and false keep null out of
                                // both branches, so null reaches else and shows "-".
                                accountLock.mdm == true -> MR.strings.diagnostic_testing_enabled.localized()
                                accountLock.mdm == false -> MR.strings.diagnostic_testing_disabled.localized()
                                else -> "-"
                            }
                        },
                        tooltipInfo = when {
                            // The MDM tooltip appears in two cases: when activation is required,
                            // and when mdm is null. An unknown value therefore gets an explanation
                            // as well as "-".
                            mdmRequiresActivation || accountLock.mdm == null -> stringResource(MR.strings.mdm_tooltip)
                            else -> ""
                        },
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { { k: String, v: String -> onClick(k, v) } } else null,
                        valueColor = if (mdmRequiresActivation) { Color(0xFFF7B306) } else { Color(0xFF303030) }
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                ) {
                    // The value is the raw toString() of profileInstalled rather than localized
                    // Enabled or Disabled text. No tooltip or colour is passed, so HorizontalKey's
                    // default parameters apply.
                    HorizontalKey(
                        key = stringResource(MR.strings.checkins_device_account_profiles),
                        value = accountLock.profileInstalled?.toString() ?: "-",
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { { k: String, v: String -> onClick(k, v) } } else null
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                ) {
                    // Worked cases: flag true gives the instructions prompt, the passcode tooltip
                    // and the highlight colour. Flag false and passcode true gives Enabled with an
                    // empty tooltip in dark text.
                    HorizontalKey(
                        key = stringResource(MR.strings.checkins_device_account_passcode),
                        value = when {
                            // passcodeRequiresDeviceLocked overrides the reported passcode value.
                            // Unlike MDM, a null passcode shows "-" with no tooltip.
                            passcodeRequiresDeviceLocked -> stringResource(MR.strings.instructions_tooltip)
                            else -> when {
                                accountLock.passcode == true -> MR.strings.diagnostic_testing_enabled.localized()
                                accountLock.passcode == false -> MR.strings.diagnostic_testing_disabled.localized()
                                else -> "-"
                            }
                        },
                        tooltipInfo = if (passcodeRequiresDeviceLocked) { stringResource(MR.strings.passcode_tooltip) } else { "" },
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) { { k: String, v: String -> onClick(k, v) } } else null,
                        valueColor = if (passcodeRequiresDeviceLocked) { Color(0xFFF7B306) } else { Color(0xFF303030) }
                    )
                }
            }
        }
    }
}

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
    // The 16dp top and bottom padding wraps the whole column, so the header, loading view and
    // error message are all inset vertically. Side insets are set on each row instead.
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(top = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start){
        // The 24dp side padding matches the rows below, so the header and the row keys line up on
        // the same left edge.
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
                // Only the loading composable appears under the header, and accountLock is not
                // read in this branch.
                LoadingComposableUI()
            }
            TestStatus.ERROR ->{
                // The error row fills the rest of the padded column and centres its message. Like
                // the loading branch, it ignores accountLock.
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
                            // The braces around each branch only wrap a single expression, so each
                            // branch yields its string as the when's value, exactly as the
                            // brace-free form in AccountLockIOS does.
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}},
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null

                    )
                }
                // Rows after the first have only side padding. Because they are direct children of
                // the SpaceBetween column, any extra card height is distributed between them.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The key is passed positionally and the remaining arguments by name, so the
                    // key must stay the first parameter of HorizontalKey.
                    HorizontalKey(stringResource(MR.strings.checkins_device_account_icloud),
                        value = when (accountLock.iCloud) {
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}
                        },
                        allowClickOnValue = allowClickOnValue,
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
                    // This row reads accountLock.FMIP, while AccountLockIOS reads fmip for the
                    // same row.
                    HorizontalKey(stringResource(MR.strings.checkins_device_account_find_iphone),
                        value = when (accountLock.FMIP) {
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}
                        },
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null

                    )
                }
                // Example: mdmRequiresActivation false and MDM false gives Disabled, an empty
                // tooltip and the dark value colour.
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
                            // When mdmRequiresActivation is true, the if short-circuits and this
                            // inner when is never evaluated.
                            true -> {MR.strings.diagnostic_testing_enabled.localized()}
                            false -> {MR.strings.diagnostic_testing_disabled.localized()}
                            else -> {"-"}
                        },
                        tooltipInfo = if (mdmRequiresActivation || accountLock.MDM == null) stringResource(MR.strings.mdm_tooltip) else "",
                        allowClickOnValue = allowClickOnValue,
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
                        allowClickOnValue = allowClickOnValue,
                        onClick = if (onClick != null) {
                            { key: String, value: String -> onClick(key, value) }
                        } else null
                    )
                }
                // Example: passcodeRequiresDeviceLocked false and passcode null gives "-", an
                // empty tooltip and the dark value colour.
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
                        tooltipInfo = if (passcodeRequiresDeviceLocked) stringResource(MR.strings.passcode_tooltip) else "",
                        allowClickOnValue = allowClickOnValue,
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
