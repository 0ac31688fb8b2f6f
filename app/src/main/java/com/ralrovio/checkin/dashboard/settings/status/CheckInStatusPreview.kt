/*
 * Opens the repository's preview URL for the verified store id in the desktop's default browser.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.ralrovio.checkin.diagnostic.verifiedId
import java.awt.Desktop
import java.net.URI

internal suspend fun StatusSettingsComponentImpl.checkInStatusPreview() {
    val verifiedId = data.store.verifiedId()
    val url = checkInRepository.getCheckInStatusPreviewUrl(verifiedId)
    Desktop.getDesktop().browse(URI(url))
}
