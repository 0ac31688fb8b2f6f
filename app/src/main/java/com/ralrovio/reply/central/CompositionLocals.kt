package com.ralrovio.reply.central

import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository

/**
 * No default value, so reading this without a provider throws IllegalStateException.
 */
val LocalReplyCentralRepository = staticCompositionLocalOf<ReplyCentralRepository> {
    error("Not Provided")
}
