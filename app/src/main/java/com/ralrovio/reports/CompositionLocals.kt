package com.ralrovio.reports

import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.replycentral.reports.ReportsRepository

/**
 * No default value, so reading this without a provider throws IllegalStateException.
 */
val LocalReportsRepository = staticCompositionLocalOf<ReportsRepository> {
    error("Not Provided")
}
