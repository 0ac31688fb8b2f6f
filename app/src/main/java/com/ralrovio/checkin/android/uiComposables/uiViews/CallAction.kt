/*
 * Passes the CALL command straight to the supplied callback, inside the caller's coroutine.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidCommands

suspend fun callAction(onSetDeviceAction: (AndroidCommands) -> Unit) {
    onSetDeviceAction(AndroidCommands.CALL)
}
