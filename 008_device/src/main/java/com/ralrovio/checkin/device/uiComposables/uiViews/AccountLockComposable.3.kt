package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.device.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.TestStatus

/**
 * Shows five account-lock values of an iOS device as checkboxes: two columns of two, then the
 * passcode value on its own. activationLocked and deviceHasPasscode are read with !!, so if either
 * is null, composition throws. The caller must fill both.
 */
@Composable
fun AccountLockIOS(
    accountLock: DeviceAccountLocksInfo,
    status: TestStatus,
    allowClickOnValue: Boolean,
    mdmRequiresActivation: Boolean = false,
    passcodeRequiresDeviceLocked: Boolean = false,
    onClick: (String, String) -> Unit
) {
    MaterialTheme {
        // Padding comes before height in the chain, so the 110dp is measured inside the padding.
        // The whole row is 110 + 2 × 15 = 140dp tall.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(15.dp)
                .height(110.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // fillMaxHeight gives SpaceEvenly the full 110dp over which to spread the two
            // checkboxes.
            Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.SpaceEvenly) {
                // The arguments after displayName are positional, so they bind by
                // LabeledCheckbox's parameter order. That order is clickability, onClick, the soft
                // flag from an unknown status, then the action-required flag. Reordering those
                // parameters would swap the Boolean ones without a compile error.
                LabeledCheckbox(
                    state = accountLock.appleIdTurnedOn,
                    fieldName = "appleIdTurnedOn",
                    displayName = "Apple ID",
                    allowClickOnValue,
                    onClick = { key, value -> onClick(key, value) },
                    status.isUnknownStatus()
                )
                LabeledCheckbox(
                    state = accountLock.activationLocked!!,
                    fieldName = "activationLocked",
                    displayName = "Activation\nLock",
                    allowClickOnValue,
                    onClick = { key, value -> onClick(key, value) },
                    status.isUnknownStatus()
                )
            }
            Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.SpaceEvenly) {
                LabeledCheckbox(
                    state = accountLock.deviceLocatorOn,
                    fieldName = "deviceLocatorOn",
                    displayName = "Find My Device",
                    allowClickOnValue,
                    onClick = { key, value -> onClick(key, value) },
                    status.isUnknownStatus()
                )
                // Only this checkbox and the passcode one pass the action-required flag. The other
                // three leave it at its default.
                LabeledCheckbox(
                    state = accountLock.mdmProfiles,
                    fieldName = "mdmProfiles",
                    displayName = "MDM\nactivated",
                    allowClickOnValue,
                    onClick = { key, value -> onClick(key, value) },
                    status.isUnknownStatus(),
                    mdmRequiresActivation
                )
            }
            // This checkbox sits outside both columns, so the row centres it vertically instead of
            // a column spreading it.
            LabeledCheckbox(
                state = accountLock.deviceHasPasscode!!,
                fieldName = "deviceHasPasscode",
                displayName = "Device not\nlocked",
                allowClickOnValue,
                onClick = { key, value -> onClick(key, value) },
                status.isUnknownStatus(),
                passcodeRequiresDeviceLocked
            )
        }
    }
}

/**
 * Same layout, values and null rules as AccountLockIOS. Here the arguments are passed by name, so
 * they do not depend on parameter order.
 */
@Composable
fun AccountLockIOSDIagnostics(
    accountLock: DeviceAccountLocksInfo,
    status: TestStatus,
    allowClickOnValue: Boolean,
    mdmRequiresActivation: Boolean = false,
    passcodeRequiresDeviceLocked: Boolean = false,
    onClick: (String, String) -> Unit
) {
    MaterialTheme {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp)
                .height(110.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                // Each fieldName matches the DeviceAccountLocksInfo property read into state.
                // Renaming either one leaves them out of step.
                LabeledCheckbox(
                    state = accountLock.appleIdTurnedOn,
                    fieldName = "appleIdTurnedOn",
                    displayName = "Apple ID",
                    isClickable = allowClickOnValue,
                    onClick = { key, value -> onClick(key, value) },
                    isSoftVersion = status.isUnknownStatus(),
                )
                LabeledCheckbox(
                    state = accountLock.activationLocked!!,
                    fieldName = "activationLocked",
                    displayName = "Activation\nLock",
                    isClickable = allowClickOnValue,
                    onClick = { key, value -> onClick(key, value) },
                    isSoftVersion = status.isUnknownStatus(),
                )
            }
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                LabeledCheckbox(
                    state = accountLock.deviceLocatorOn,
                    fieldName = "deviceLocatorOn",
                    displayName = "Find My Device",
                    isClickable = allowClickOnValue,
                    onClick = { key, value -> onClick(key, value) },
                    isSoftVersion = status.isUnknownStatus(),
                )
                LabeledCheckbox(
                    state = accountLock.mdmProfiles,
                    fieldName = "mdmProfiles",
                    displayName = "MDM\nactivated",
                    isClickable = allowClickOnValue,
                    onClick = { key, value -> onClick(key, value) },
                    isSoftVersion = status.isUnknownStatus(),
                    isActionRequired = mdmRequiresActivation,
                )
            }
            LabeledCheckbox(
                state = accountLock.deviceHasPasscode!!,
                fieldName = "deviceHasPasscode",
                displayName = "Device not\nlocked",
                isClickable = allowClickOnValue,
                onClick = { key, value -> onClick(key, value) },
                isSoftVersion = status.isUnknownStatus(),
                isActionRequired = passcodeRequiresDeviceLocked,
            )
        }
    }
}
