/*
 * Opens a link in the browser on the IO dispatcher, off the caller's thread.
 */
package com.ralrovio.checkin.dashboard.settings.account

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openSmsLink(link: String) {
    withContext(Dispatchers.IO) {
        browseLink(link)
    }
}
