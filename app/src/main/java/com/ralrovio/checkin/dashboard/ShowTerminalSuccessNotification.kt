/*
 * Forwards the title and message of a terminal-settings success output to the notification host as
 * a SUCCESS notification; it can only be called from a coroutine.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComponent
import com.ralrovio.checkin.model.NotificationType

suspend fun showTerminalSuccessNotification(state: NotificationHostState, output: TerminalSettingsComponent.Output.Success) =
    state.showNotification(output.title, output.message, NotificationType.SUCCESS)
