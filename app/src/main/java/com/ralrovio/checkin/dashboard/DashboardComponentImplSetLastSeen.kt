/*
 * Passes a user to userRepository.updateLastSeen only when its id is not blank, and logs any
 * thrown error as a warning instead of rethrowing.
 */
package com.ralrovio.checkin.dashboard

import com.adcentral.client.model.core.User
import com.ralrovio.logger.Logger

private val logger = Logger(DashboardComponentImpl::class.simpleName!!)

internal suspend fun DashboardComponentImpl.updateLastSeen(user: User) {
    if (user.id.isNotBlank()) {
        try {
            userRepository.updateLastSeen(user)
        } catch (e: Throwable) {
            logger.w(e)
        }
    }
}
