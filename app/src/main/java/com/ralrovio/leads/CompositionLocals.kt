package com.ralrovio.leads

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.leads.repository.LeadsRepository

/**
 * No default value, so reading this without a provider throws IllegalStateException.
 */
val LocalLeadsRepository = staticCompositionLocalOf<LeadsRepository> {
    error("Not Provided")
}

/** The notification host of the leads module the screens run in (null outside of it). */
internal val LocalLeadsNotification = compositionLocalOf<NotificationHostState?> { null }
