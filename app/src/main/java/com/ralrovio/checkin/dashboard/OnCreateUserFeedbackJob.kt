/*
 * Sends the user's feedback text to the user repository for the dashboard's store and shows the
 * outcome as a dashboard notification, either success or error.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.diagnostic.verifiedId
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.user.UserFeedbackResult

class OnCreateUserFeedbackJob(
    private val dashboard: DashboardComponentImpl,
    private val value: String,
) {
    suspend fun run() {
        // The result is bound to a name so that the Error branch can read its optional data for
        // the message.
        when (
            val userFeedback = dashboard.userRepository.createUserFeedback(
                dashboard.data.store.verifiedId(),
                value,
            )
        ) {
            is UserFeedbackResult.Success -> {
                dashboard.sendNotification(
                    MR.strings.login_confirm_password_success.localized(),
                    MR.strings.reported_successfully.localized(),
                    NotificationType.SUCCESS,
                )
            }

            is UserFeedbackResult.Error -> {
                // If the error has no data or no message, the notification body is an empty
                // string.
                dashboard.sendNotification(
                    MR.strings.unexpected_error.localized(),
                    userFeedback.data?.message ?: "",
                    NotificationType.ERROR,
                )
            }
        }
    }
}
