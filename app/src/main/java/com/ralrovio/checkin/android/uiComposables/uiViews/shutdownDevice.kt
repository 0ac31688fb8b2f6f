/*
 * Passes the SHUTDOWN command to the caller's action callback, which performs it.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidCommands

suspend fun shutdownDevice(
    onSetDeviceAction: (AndroidCommands) -> Unit
) {
    val value = AndroidCommands.SHUTDOWN
    onSetDeviceAction(value)
}
