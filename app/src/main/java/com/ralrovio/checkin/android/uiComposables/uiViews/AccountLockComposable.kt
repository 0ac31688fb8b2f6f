/*
 * Two composables draw the same account-lock card from one DeviceAccountLocksInfo: a header with
 * the account-lock icon and title, then four label/value rows for Google account, MDM, profiles
 * and passcode. Each nullable Boolean flag maps to the localized enabled or disabled text, and
 * null maps to "-". Each row passes its label, value, allowClickOnValue and an optional click
 * callback to HorizontalKey. The two versions differ only in padding: the first adds top gaps
 * between rows, and the diagnostics one pads the column top and bottom and insets every row
 * horizontally.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.adcentral.client.model.device.DeviceAccountLocksInfo
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.CardUIHeader

import dev.icerock.moko.resources.compose.stringResource

/**
 * Row order is fixed as header, Google, MDM, profiles, passcode. When onClick is null, every row
 * gets a null callback; otherwise each row gets a lambda that calls onClick with that row's own
 * key and value.
 */
@Composable
fun AccountLockAndroid(
    accountLock: DeviceAccountLocksInfo,
    allowClickOnValue: Boolean = true,
    onClick: ((key: String, value: String) -> Unit)? = null
) {
    // SpaceBetween with fillMaxSize spreads any spare height between the five rows, so the gaps
    // grow with the parent's height on top of the fixed top padding below.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CardUIHeader(
                iconPath = "icons/account-lock.svg",
                title = stringResource(MR.strings.checkins_device_account_lock),
            )
        }
        // Only this row takes a 16dp top gap, which sets the header apart; the later rows use 8dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val googleLabel = stringResource(MR.strings.google_account)
            // The when needs an else branch because the flag can be null; a missing value shows as
            // "-" instead of being read as disabled.
            val googleValue = when(accountLock.google) {
                true -> MR.strings.diagnostic_testing_enabled.localized()
                false -> MR.strings.diagnostic_testing_disabled.localized()
                else -> "-"
            }
            // The argument after allowClickOnValue is passed by position, so it must stay the
            // fourth parameter of HorizontalKey.
            HorizontalKey(
                key = googleLabel,
                value = googleValue,
                allowClickOnValue = allowClickOnValue,
                if (onClick != null) { { key: String, value: String -> onClick(key, value) } } else null
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // This label is a literal and not a string resource, so it reads the same in every
            // locale while the other labels are translated.
            val mdmLabel = "MDM"
            val mdmValue = when(accountLock.MDM) {
                true -> MR.strings.diagnostic_testing_enabled.localized()
                false -> MR.strings.diagnostic_testing_disabled.localized()
                else -> "-"
            }
            HorizontalKey(
                key = mdmLabel,
                value = mdmValue,
                allowClickOnValue = allowClickOnValue,
                if (onClick != null) { { key: String, value: String -> onClick(key, value) } } else null
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val profilesLabel = stringResource(MR.strings.checkins_device_account_profiles)
            // The Elvis operator runs before the template converts the value to text, so null
            // becomes "-" and any other value shows as its string form. The enabled/disabled
            // mapping is not applied to this field.
            val profilesValue = "${accountLock.profileInstalled ?: "-"}"
            HorizontalKey(
                key = profilesLabel,
                value = profilesValue,
                allowClickOnValue = allowClickOnValue,
                if (onClick != null) { { key: String, value: String -> onClick(key, value) } } else null
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val passcodeLabel = stringResource(MR.strings.checkins_device_account_passcode)
            // Same three-way mapping as the Google and MDM rows: true gives enabled, false gives
            // disabled and null gives "-".
            val passcodeValue = when(accountLock.passcode) {
                true -> MR.strings.diagnostic_testing_enabled.localized()
                false -> MR.strings.diagnostic_testing_disabled.localized()
                else -> "-"
            }
            HorizontalKey(
                key = passcodeLabel,
                value = passcodeValue,
                allowClickOnValue = allowClickOnValue,
                if (onClick != null) { { key: String, value: String -> onClick(key, value) } } else null
            )
        }
    }
}

/**
 * Renders the same fields and callbacks as AccountLockAndroid but with diagnostics spacing. A
 * change to the row content in one function has to be repeated in the other to keep the two cards
 * alike.
 */
@Composable
fun AccountLockAndroidDiagnostics(
    accountLock: DeviceAccountLocksInfo,
    allowClickOnValue: Boolean = true,
    onClick: ((key: String, value: String) -> Unit)? = null
) {
    // The 16dp top and bottom padding wraps the whole card here, in place of the per-row top gaps
    // used in AccountLockAndroid.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // Every row in this version, the header included, uses the same 24dp start and end inset,
        // so labels line up with the header icon.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CardUIHeader(
                iconPath = "icons/account-lock.svg",
                title = stringResource(MR.strings.checkins_device_account_lock),
            )
        }
        // There is no top padding here, so the vertical space between rows comes only from
        // SpaceBetween and is zero when the column is not given extra height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val googleLabel = stringResource(MR.strings.google_account)
            val googleValue = when(accountLock.google) {
                true -> MR.strings.diagnostic_testing_enabled.localized()
                false -> MR.strings.diagnostic_testing_disabled.localized()
                else -> "-"
            }
            HorizontalKey(
                key = googleLabel,
                value = googleValue,
                allowClickOnValue = allowClickOnValue,
                if (onClick != null) { { key: String, value: String -> onClick(key, value) } } else null
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val mdmLabel = "MDM"
            val mdmValue = when(accountLock.MDM) {
                true -> MR.strings.diagnostic_testing_enabled.localized()
                false -> MR.strings.diagnostic_testing_disabled.localized()
                else -> "-"
            }
            HorizontalKey(
                key = mdmLabel,
                value = mdmValue,
                allowClickOnValue = allowClickOnValue,
                if (onClick != null) { { key: String, value: String -> onClick(key, value) } } else null
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val profilesLabel = stringResource(MR.strings.checkins_device_account_profiles)
            // A null profile count renders as "-" in the same way as in AccountLockAndroid.
            val profilesValue = "${accountLock.profileInstalled ?: "-"}"
            HorizontalKey(
                key = profilesLabel,
                value = profilesValue,
                allowClickOnValue = allowClickOnValue,
                if (onClick != null) { { key: String, value: String -> onClick(key, value) } } else null
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val passcodeLabel = stringResource(MR.strings.checkins_device_account_passcode)
            val passcodeValue = when(accountLock.passcode) {
                true -> MR.strings.diagnostic_testing_enabled.localized()
                false -> MR.strings.diagnostic_testing_disabled.localized()
                else -> "-"
            }
            // The passcode value goes to the callback as displayed text, so a click handler
            // receives the localized enabled/disabled string or "-", not the raw Boolean.
            HorizontalKey(
                key = passcodeLabel,
                value = passcodeValue,
                allowClickOnValue = allowClickOnValue,
                if (onClick != null) { { key: String, value: String -> onClick(key, value) } } else null
            )
        }
    }
}
