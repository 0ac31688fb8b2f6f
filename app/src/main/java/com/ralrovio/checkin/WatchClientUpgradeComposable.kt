/*
 * Shows a forced-update alert driven by the service client's update status. Its secondary action
 * starts the app through the OS shell or opens the application directory, then ends the process.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.ralrovio.checkin.base.uiControls.AlertComposable
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ClientUpdateStatus
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.logger.Logger
import java.awt.Desktop
import java.net.URI

private val logger = Logger("WatchClientUpgradeComposable")

@Composable
fun WatchClientUpgradeComposable(serviceClient: CheckInServiceClient) {
    // collectAsState recomposes on every status change, so the alert appears or vanishes with the
    // flow.
    val updateStatus by serviceClient.clientUpdateStatus.collectAsState()
    when (updateStatus) {
        ClientUpdateStatus.FORCE_UPDATE ->
            AlertComposable(
                icon = "icons/device-reset.svg",
                title = "Update Available",
                message = "A new AdCentral app version is now available! \nUpdate now to download the latest version. ",
                secondaryText = "Later",
                primaryButtonText = "Update Now",
                primaryButtonAction = {},
                secondaryButtonAction = {
                    if (Environment.os == OS.WINDOWS) {
                        // On Windows, rundll32 with FileProtocolHandler hands the shell:appsFolder
                        // path to the shell to launch.
                        Runtime.getRuntime()
                            .exec(
                                "rundll32 " +
                                        "url.dll,FileProtocolHandler " +
                                        "shell:appsFolder\\Adcentral_mc2fsajgjn7pe!Adcentral"
                            )
                    } else {
                        // If applicationDir is null, nothing opens, yet the process still exits
                        // below.
                        DesktopApp.applicationDir?.let { Desktop.getDesktop().open(it) }
                    }

                    System.exit(0)
                },
                false
            )

        // Renders nothing when no update is needed.
        ClientUpdateStatus.UP_TO_DATE -> {}
    }
}

/**
 * Opens the check-in page in the default browser.
 */
private fun openCheckInSite() {
    try {
        Desktop.getDesktop().browse(URI("https://www.checkin-site.example/check-ins"))
    } catch (exception: UnsupportedOperationException) {
        // Only UnsupportedOperationException is caught and logged; other failures from browse
        // propagate.
        logger.e(exception)
    }
}
