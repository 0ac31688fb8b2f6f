/*
 * Lets non-suspending code start a shutdown by running shutdownDevice in the given coroutine
 * scope.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidCommands
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun launchShutdownDevice(
    coroutineScope: CoroutineScope,
    onSetDeviceAction: (AndroidCommands) -> Unit
) {
    coroutineScope.launch {
        shutdownDevice(
            onSetDeviceAction
        )
    }
}
