/*
 * Starts a coroutine in the given scope that hands the SHUTDOWN command to the supplied callback.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidCommands
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun launchShutdownAction(coroutineScope: CoroutineScope, onSetDeviceAction: (AndroidCommands) -> Unit) {
    // If the scope is cancelled before this job starts, the callback never receives SHUTDOWN.
    coroutineScope.launch {
        onSetDeviceAction(AndroidCommands.SHUTDOWN)
    }
}
