/*
 * Forwards the title and message of a status-settings error output to the notification host as an
 * ERROR notification; it can only be called from a coroutine.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent
import com.ralrovio.checkin.model.NotificationType

suspend fun showStatusErrorNotification(state: NotificationHostState, output: StatusSettingsComponent.Output.Error) =
    state.showNotification(output.title, output.message, NotificationType.ERROR)
