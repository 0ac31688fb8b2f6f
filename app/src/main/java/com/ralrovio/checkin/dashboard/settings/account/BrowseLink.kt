/*
 * Opens the given link in the system's default browser through the desktop API.
 */
package com.ralrovio.checkin.dashboard.settings.account

import java.awt.Desktop
import java.net.URI

fun browseLink(link: String) {
    Desktop.getDesktop().browse(URI(link))
}
