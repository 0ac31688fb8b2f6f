/*
 * Starts a coroutine in the given scope that hands the REBOOT command to the supplied callback.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidCommands
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun launchRebootAction(coroutineScope: CoroutineScope, onSetDeviceAction: (AndroidCommands) -> Unit) {
    // The function returns at once, and the scope's dispatcher decides when the callback runs.
    coroutineScope.launch {
        onSetDeviceAction(AndroidCommands.REBOOT)
    }
}
