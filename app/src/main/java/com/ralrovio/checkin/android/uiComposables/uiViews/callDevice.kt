/*
 * Passes the CALL command to the caller's action callback, which carries it out.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidCommands

suspend fun callDevice(
    onSetDeviceAction: (AndroidCommands) -> Unit
) {
    val value = AndroidCommands.CALL
    onSetDeviceAction(value)
}
