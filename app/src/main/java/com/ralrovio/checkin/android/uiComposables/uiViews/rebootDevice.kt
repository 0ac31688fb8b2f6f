/*
 * Passes the REBOOT command to the caller's action callback, which carries out the restart.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidCommands

suspend fun rebootDevice(
    onSetDeviceAction: (AndroidCommands) -> Unit
) {
    val value = AndroidCommands.REBOOT
    onSetDeviceAction(value)
}
