/*
 * Both composables show an alert through AlertComposable with the same icon path and a fixed 277
 * by 421 dp size. They differ in the choices they offer: the first passes both a skip and a
 * continue action, and the second passes only a continue action.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun appleDriversNotInstalledAlert(
    onSkip: () -> Unit,
    onContinue: () -> Unit
) {
    // Sets showSkip to true and wires onSkip and onContinue to the two buttons.
    AlertComposable(
        "icons/install.svg",
        stringResource(MR.strings.base_alert_no_drivers_title),
        stringResource(MR.strings.base_alert_no_drivers_desc),
        stringResource(MR.strings.base_alert_no_drivers_skip),
        stringResource(MR.strings.base_alert_no_drivers_cont),
        { onSkip() },
        { onContinue() },
        showSkip = true,
        width = 277.dp,
        height = 421.dp
    )
}

@Composable
fun appleDriversInstalledAlert(
    onContinue: () -> Unit
) {
    // Sets showSkip to false and gives the skip slot an empty label and a no-op action, so
    // onContinue is the only caller action passed in.
    AlertComposable(
        "icons/install.svg",
        stringResource(MR.strings.base_alert_drivers_installed_title),
        stringResource(MR.strings.base_alert_drivers_installed_desc),
        "",
        stringResource(MR.strings.base_alert_drivers_installed_cont),
        { },
        { onContinue() },
        showSkip = false,
        width = 277.dp,
        height = 421.dp
    )
}
