package com.ralrovio.checkin.base.util

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.ralrovio.logger.Logger

private val logger = Logger("ClipboardManager")

/**
 * Setting the clipboard text may throw IllegalStateException. Let's
 * just quietly catch this exception and log it as WARN.
 */
@Suppress("TooGenericExceptionCaught")
fun ClipboardManager.setTextSafely(annotatedString: AnnotatedString) {
    // Only IllegalStateException is caught. Other exceptions still reach the caller, and a failed
    // set is only logged.
    try {
        setText(annotatedString)
    } catch (e: IllegalStateException) {
        logger.w(e)
    }
}
