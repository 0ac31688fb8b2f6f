/*
 * Forwards the title and message of a status-settings success output to the notification host as a
 * SUCCESS notification; it can only be called from a coroutine.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent
import com.ralrovio.checkin.model.NotificationType

suspend fun showStatusSuccessNotification(state: NotificationHostState, output: StatusSettingsComponent.Output.Success) =
    state.showNotification(output.title, output.message, NotificationType.SUCCESS)
